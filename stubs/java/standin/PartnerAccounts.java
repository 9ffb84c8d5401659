/*
 * The accounts behind a partner sign-in stand-in (LBSDK, MISDK), whose partner service is not
 * available here: register makes one with a generated name and password and shows both to the
 * player, as the partner's sign-up screen would; login signs in only those accounts with their
 * password, answering with the partner's user id and a session.
 */
package standin;

import android.app.Activity;
import android.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PartnerAccounts {
	private final String prefix;
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Random random = new Random();

	public PartnerAccounts(String prefix) {
		this.prefix = prefix;
	}

	public synchronized int register(Activity activity) {
		String name = prefix + (100001 + passwords.size());
		String password = String.valueOf(100000 + random.nextInt(900000));
		passwords.put(name, password);
		new AlertDialog.Builder(activity).setMessage(name + " " + password)
				.setPositiveButton(android.R.string.ok, null).show();
		return 1;
	}

	public synchronized JSONObject login(String account, String password) {
		JSONObject answer = new JSONObject();
		try {
			boolean known = password != null && password.equals(passwords.get(account));
			answer.put("result", known ? "1" : "0");
			if (known) {
				answer.put("userid", prefix + "-" + account);
				answer.put("sessionid", Long.toHexString(random.nextLong()));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return answer;
	}
}
