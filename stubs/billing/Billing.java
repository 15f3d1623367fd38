/*
 * Stand-in for the payment service the pay screens hand their orders to, which is not rebuilt:
 * it answers every order unpaid. Only a test's own call to answerPaid makes it answer paid.
 */
package billing;

public class Billing {
	private static boolean paid;

	/** For tests: whether the orders handed on from now are answered paid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	/** Hands an order (its number, what it is, the amount in yuan) on for payment; true when paid. */
	public static boolean pay(String orderNumber, String subject, String amount) {
		return paid;
	}
}
