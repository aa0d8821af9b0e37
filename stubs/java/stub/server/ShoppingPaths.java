// Part of ShopServer, the backend's stand-in: the paths of product lists, product detail, shops, coupons, nearby shops and campaigns (issue 5).
package stub.server;

final class ShoppingPaths {
	static void register(ShopServer s) {
	}
}
