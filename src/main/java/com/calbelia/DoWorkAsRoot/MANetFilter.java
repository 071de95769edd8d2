package com.calbelia.DoWorkAsRoot;

/**
 * Allows or forbids an app's network by uid with iptables owner rules on OUTPUT, run through
 * SUDO. Each kind (all, mobile, Wi-Fi) has its own rules, so they are set apart; a forbid first
 * deletes its rules so they never pile up, an allow deletes them.
 */
public class MANetFilter {
	private static final String[] MOBILE = { "rmnet+", "pdp+", "ppp+", "ccmni+" };
	private static final String[] WIFI = { "wlan+", "tiwlan+", "eth+" };
	private static MANetFilter instance;

	private MANetFilter() {
	}

	public static synchronized MANetFilter getInstance() {
		if (instance == null) {
			instance = new MANetFilter();
		}
		return instance;
	}

	public void allowNetWorking(int uid) {
		rules(uid, null, false);
	}

	public void forbidNetWorking(int uid) {
		rules(uid, null, true);
	}

	public void allow3GiWorking(int uid) {
		rules(uid, MOBILE, false);
	}

	public void forbid3GWorking(int uid) {
		rules(uid, MOBILE, true);
	}

	public void allowWifiWorking(int uid) {
		rules(uid, WIFI, false);
	}

	public void forbidWifiWorking(int uid) {
		rules(uid, WIFI, true);
	}

	/** ifaces null means every interface. */
	private void rules(int uid, String[] ifaces, boolean forbid) {
		String[] outs = ifaces == null ? new String[] { "" } : ifaces;
		StringBuilder cmd = new StringBuilder();
		for (String iface : outs) {
			String rule = "OUTPUT" + (iface.length() > 0 ? " -o " + iface : "")
					+ " -m owner --uid-owner " + uid + " -j REJECT";
			cmd.append("iptables -D ").append(rule).append('\n');
			if (forbid) {
				cmd.append("iptables -A ").append(rule).append('\n');
			}
		}
		SUDO.getInstance().sudo(cmd.toString().trim());
	}
}
