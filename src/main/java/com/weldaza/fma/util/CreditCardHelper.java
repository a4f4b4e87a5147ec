package com.weldaza.fma.util;

/**
 * Card number checks.
 */
public class CreditCardHelper {

	/**
	 * Luhn check: from the right, every second digit is doubled (minus 9 above 9) and the sum
	 * must end in 0.
	 */
	public static boolean luhnTest(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			// Digits are read from the right, so i = 1 is the second digit from the end.
			int digit = Character.digit(number.charAt(number.length() - 1 - i), 10);
			// Any non-digit, including a space, fails the check.
			if (digit < 0) {
				return false;
			}
			if (i % 2 == 1) {
				// Subtracting 9 equals summing the digits of the doubled value, e.g. 7 → 14 → 5.
				// Example: "18" gives 8 + 2 = 10, which passes.
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}
}
