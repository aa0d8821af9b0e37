// Part of ShopServer, the backend's stand-in: the paths of games, prizes, QR contents, devices and meetings (issue 9).
package stub.server;

final class GamePaths {
	static void register(ShopServer s) {
	}
}
