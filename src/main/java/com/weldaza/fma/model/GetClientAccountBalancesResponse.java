package com.weldaza.fma.model;

/**
 * Result of GetClientAccountBalances for one client: a negative balance is money owed.
 */
public class GetClientAccountBalancesResponse extends BaseMindBodyResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until set, so unboxing it to double before then throws NullPointerException.
	 */
	private Double accountBalance;

	public Double getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(Double accountBalance) {
		this.accountBalance = accountBalance;
	}

	@Override
	public String toString() {
		return super.toString() + " accountBalance=" + accountBalance;
	}
}
