// Part of ShopServer, the backend's stand-in: the paths of sign-in, registration, passwords, profile and addresses (issue 4).
package stub.server;

final class AccountPaths {
	static void register(ShopServer s) {
	}
}
