// Part of ShopServer, the backend's stand-in: the paths of the phone module's call-back, conference, account and order servers (issue 10).
package stub.server;

final class PhonePaths {
	static void register(ShopServer s) {
	}
}
