// Part of ShopServer, the backend's stand-in: the paths of carts, checkout, orders and direct purchase (issue 6).
package stub.server;

final class OrderPaths {
	static void register(ShopServer s) {
	}
}
