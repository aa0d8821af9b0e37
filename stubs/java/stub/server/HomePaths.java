// Part of ShopServer, the backend's stand-in: the paths of Home tab, categories, notices and web pages (issue 3).
package stub.server;

final class HomePaths {
	static void register(ShopServer s) {
	}
}
