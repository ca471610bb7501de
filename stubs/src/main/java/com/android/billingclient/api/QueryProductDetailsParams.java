// Stand-in for Google Play Billing's QueryProductDetailsParams: the products asked for, each an id and a type.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
	public static final class Product {
		public static final class Builder {
			private String m_kProductId = "";
			private String m_kProductType = "";

			private Builder() {}

			public Builder setProductId(String productId) {
				m_kProductId = productId;
				return this;
			}

			public Builder setProductType(String productType) {
				m_kProductType = productType;
				return this;
			}

			/**
			 * An unset id or type stays an empty string here, where the library's build throws
			 * instead.
			 */
			public Product build() {
				return new Product(m_kProductId, m_kProductType);
			}
		}

		final String m_kProductId;
		final String m_kProductType;

		private Product(String productId, String productType) {
			m_kProductId = productId;
			m_kProductType = productType;
		}

		public static Builder newBuilder() {
			return new Builder();
		}
	}

	public static final class Builder {
		private List<Product> m_ProductList = new ArrayList<Product>();

		private Builder() {}

		/**
		 * This accepts empty or mixed-type lists, which the library rejects.
		 */
		public Builder setProductList(List<Product> productList) {
			m_ProductList = productList;
			return this;
		}

		public QueryProductDetailsParams build() {
			return new QueryProductDetailsParams(m_ProductList);
		}
	}

	final List<Product> m_ProductList;

	private QueryProductDetailsParams(List<Product> productList) {
		m_ProductList = productList;
	}

	public static Builder newBuilder() {
		return new Builder();
	}
}
