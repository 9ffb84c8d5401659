/*
 * Checks a resident identity number: 17 digits and a check character (ISO 7064 MOD 11-2, X for
 * 10), whose digits 7 to 14 are a real birth date that is not in the future.
 */
package com.belsanex.ganga.usercenter.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CheckIdNumber {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CHARS = "10X98765432";

	private final String idNumber;

	public CheckIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public boolean validate() {
		if (idNumber == null || !idNumber.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setLenient(false);
		try {
			if (format.parse(idNumber.substring(6, 14)).after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < WEIGHTS.length; i++) {
			sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
		}
		return Character.toUpperCase(idNumber.charAt(17)) == CHECK_CHARS.charAt(sum % 11);
	}
}
