// Part of ShopServer, the backend's stand-in: the paths of wallet, recharge, withdraw, salary, rebates, daily sign-in and league construction (issue 8).
package stub.server;

final class WalletPaths {
	static void register(ShopServer s) {
	}
}
