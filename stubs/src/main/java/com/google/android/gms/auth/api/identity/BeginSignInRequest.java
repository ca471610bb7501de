// Stand-in for Google Play services' BeginSignInRequest (the stand-in client reads nothing from it).
package com.google.android.gms.auth.api.identity;

public final class BeginSignInRequest {
	public static final class PasswordRequestOptions {
		public static final class Builder {
			private Builder() {}

			public Builder setSupported(boolean supported) {
				return this;
			}

			public PasswordRequestOptions build() {
				return new PasswordRequestOptions();
			}
		}

		private PasswordRequestOptions() {}

		public static Builder builder() {
			return new Builder();
		}
	}

	public static final class GoogleIdTokenRequestOptions {
		public static final class Builder {
			private Builder() {}

			public Builder setSupported(boolean supported) {
				return this;
			}

			public Builder setServerClientId(String serverClientId) {
				return this;
			}

			public Builder setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts) {
				return this;
			}

			public GoogleIdTokenRequestOptions build() {
				return new GoogleIdTokenRequestOptions();
			}
		}

		private GoogleIdTokenRequestOptions() {}

		public static Builder builder() {
			return new Builder();
		}
	}

	public static final class Builder {
		private Builder() {}

		public Builder setPasswordRequestOptions(PasswordRequestOptions options) {
			return this;
		}

		public Builder setGoogleIdTokenRequestOptions(GoogleIdTokenRequestOptions options) {
			return this;
		}

		/**
		 * Builds an empty request whatever options were set, unlike the real Builder, which
		 * carries them into the request.
		 */
		public BeginSignInRequest build() {
			return new BeginSignInRequest();
		}
	}

	private BeginSignInRequest() {}

	public static Builder builder() {
		return new Builder();
	}
}
