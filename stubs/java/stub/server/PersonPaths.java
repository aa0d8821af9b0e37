// Part of ShopServer, the backend's stand-in: the paths of the Me tab and its lists (issue 7).
package stub.server;

final class PersonPaths {
	static void register(ShopServer s) {
	}
}
