/*
 * Represents a payment whose data fields live in AbstractBalanceBean. This class adds cloning, a
 * prefixed toString and a fluent Builder that forwards each value to the inherited setters.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Payment extends AbstractBalanceBean implements Serializable, Cloneable {

	@Override
	public Payment clone() throws CloneNotSupportedException {
		return (Payment)super.clone();
	}

	@Override
	public String toString() {
		return "Payment: " + super.toString();
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {

		private Payment payment = null;

		private Builder() {
			this.payment = new Payment();
		}

		public Builder setId( int iddesc ) {
			payment.setId( iddesc );
			return this;
		}

		public Builder setContractId( int idcontract ) {
			payment.setContractId( idcontract );
			return this;
		}

		public Builder setTypeId( int idpt ) {
			payment.setTypeId( idpt );
			return this;
		}

        public Builder setDate( Date date ) {
            payment.setDate( date );
            return this;
        }

		public Builder setSum( BigDecimal sum ) {
			payment.setSum( sum );
			return this;
		}

		public Builder setComment( String comment ) {
			payment.setComment( comment );
			return this;
		}

		public Builder setUserId( int idUser ) {
			payment.setUserId( idUser );
			return this;
		}

        public Builder setTimeChange( Date timeChange ) {
            payment.setTimeChange( timeChange );
            return this;
        }
		
        /**
         * Returns the same instance on every call and keeps holding it, so setters used after
         * build() still change the Payment already returned, unlike ContractAccountDetail.Builder.
         */
        public Payment build() {
            return payment;
        }
	}

}
