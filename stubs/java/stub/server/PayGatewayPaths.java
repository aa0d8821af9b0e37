// Part of ShopServer, the backend's stand-in: the paths of the payment cashier library's bank gateway, a billing service's stand-in (issue 11).
package stub.server;

final class PayGatewayPaths {
	static void register(ShopServer s) {
	}
}
