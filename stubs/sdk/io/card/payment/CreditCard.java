// Stand-in for card.io's CreditCard (io.card.payment): the details of a scanned card.
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * Unlike card.io, getRedactedCardNumber groups digits by four for every card type rather than by
 * the card type's own layout, and a null cardNumber throws here instead of giving an empty string.
 */
public class CreditCard implements Parcelable {

	public String cardNumber;
	public int expiryMonth;
	public int expiryYear;
	public String cvv;

	public CreditCard(String cardNumber, int expiryMonth, int expiryYear, String cvv) {
		this.cardNumber = cardNumber;
		this.expiryMonth = expiryMonth;
		this.expiryYear = expiryYear;
		this.cvv = cvv;
	}

	// All but the last four digits hidden, in groups of four: "•••• •••• •••• 1234".
	public String getRedactedCardNumber() {
		StringBuilder redacted = new StringBuilder();
		int length = cardNumber.length();
		for (int i = 0; i < length; i++) {
			if (i > 0 && i % 4 == 0) {
				redacted.append(' ');
			}
			redacted.append(i < length - 4 ? '\u2022' : cardNumber.charAt(i));
		}
		return redacted.toString();
	}

	// Month 1 to 12 and not before the current month.
	public boolean isExpiryValid() {
		if (expiryMonth < 1 || expiryMonth > 12) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		int thisYear = now.get(Calendar.YEAR);
		return expiryYear > thisYear || (expiryYear == thisYear && expiryMonth >= now.get(Calendar.MONTH) + 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardNumber);
		dest.writeInt(expiryMonth);
		dest.writeInt(expiryYear);
		dest.writeString(cvv);
	}

	public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
		@Override
		public CreditCard createFromParcel(Parcel source) {
			return new CreditCard(source.readString(), source.readInt(), source.readInt(), source.readString());
		}

		@Override
		public CreditCard[] newArray(int size) {
			return new CreditCard[size];
		}
	};
}
