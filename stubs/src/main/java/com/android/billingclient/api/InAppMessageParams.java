// Stand-in for Google Play Billing's InAppMessageParams (the stand-in client reads nothing from it).
package com.android.billingclient.api;

public final class InAppMessageParams {
	public static final class InAppMessageCategoryId {
		public static final int TRANSACTIONAL = 2;

		private InAppMessageCategoryId() {}
	}

	public static final class Builder {
		private Builder() {}

		public Builder addInAppMessageCategoryToShow(int inAppMessageCategoryId) {
			return this;
		}

		public InAppMessageParams build() {
			return new InAppMessageParams();
		}
	}

	private InAppMessageParams() {}

	public static Builder newBuilder() {
		return new Builder();
	}
}
