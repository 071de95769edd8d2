package com.calbelia.DoWorkAsRoot;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Keeps one `su` shell (the first `su` on PATH) open and feeds it commands. After each command it
 * sends "echo END", and the output read up to that marker is the command's result.
 */
public class SUDO {
	private static final String TAG = "SUDO";
	private static final String END = "__SUDO_END__";
	private static SUDO instance;

	private Process process;
	private Writer stdin;
	private BufferedReader stdout;
	private String result = "";

	private SUDO() {
	}

	public static synchronized SUDO getInstance() {
		if (instance == null) {
			instance = new SUDO();
		}
		return instance;
	}

	private static File findSu() {
		String path = System.getenv("PATH");
		if (path == null) {
			return null;
		}
		for (String dir : path.split(":")) {
			File su = new File(dir, "su");
			if (dir.length() > 0 && su.isFile() && su.canExecute()) {
				return su;
			}
		}
		return null;
	}

	/** True when the phone has a `su` on PATH. */
	public static boolean haveRoot() {
		return findSu() != null;
	}

	/** True when `su` let this app in: its shell is running and answers. */
	public static boolean checkMeHasPermission() {
		return getInstance().exchange(null) != null;
	}

	public synchronized void openSUDO() {
		if (process != null && process.isAlive()) {
			return;
		}
		File su = findSu();
		if (su == null) {
			Log.w(TAG, "no su on PATH");
			return;
		}
		try {
			process = new ProcessBuilder(su.getPath()).start();
			stdin = new OutputStreamWriter(process.getOutputStream());
			stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
			drain(process.getErrorStream());
		} catch (IOException e) {
			Log.w(TAG, "cannot start su", e);
			process = null;
		}
	}

	public synchronized void closeSUDO() {
		if (process == null) {
			return;
		}
		try {
			stdin.write("exit\n");
			stdin.flush();
		} catch (IOException e) {
			// the shell is already gone
		}
		try {
			stdin.close();
			stdout.close();
		} catch (IOException e) {
			// nothing left to close
		}
		process.destroy();
		process = null;
	}

	/** Runs cmd in the su shell; its output is then read with getSudoResult(). */
	public synchronized void sudo(String cmd) {
		String out = exchange(cmd);
		result = out == null ? "" : out;
	}

	/** What su printed for the last sudo(cmd): each line ends with "\n"; "" when nothing. */
	public synchronized String getSudoResult() {
		return result;
	}

	private synchronized String exchange(String cmd) {
		openSUDO();
		if (process == null) {
			return null;
		}
		try {
			if (cmd != null) {
				stdin.write(cmd + "\n");
			}
			stdin.write("echo " + END + "\n");
			stdin.flush();
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = stdout.readLine()) != null) {
				if (line.endsWith(END)) {
					line = line.substring(0, line.length() - END.length());
					if (line.length() > 0) {
						sb.append(line).append('\n');
					}
					return sb.toString();
				}
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			Log.w(TAG, "su shell failed", e);
		}
		closeSUDO();
		return null;
	}

	private static void drain(final InputStream err) {
		Thread t = new Thread("SUDO-stderr") {
			public void run() {
				BufferedReader r = new BufferedReader(new InputStreamReader(err));
				try {
					String line;
					while ((line = r.readLine()) != null) {
						Log.d(TAG, "su: " + line);
					}
				} catch (IOException e) {
					// the shell closed
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}
