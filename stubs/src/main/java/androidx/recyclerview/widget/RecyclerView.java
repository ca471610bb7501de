// Stand-in for androidx.recyclerview's RecyclerView: a ViewGroup whose children are its adapter's
// items, one view per item (no recycling, no scrolling), placed by its LayoutManager. Every notify* of
// the adapter makes the items again and lays them out anew.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
	private LayoutManager m_Layout;
	private Adapter m_Adapter;

	public RecyclerView(Context context) {
		super(context);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setLayoutManager(LayoutManager layout) {
		m_Layout = layout;
		requestLayout();
	}

	public void setAdapter(Adapter adapter) {
		if (m_Adapter != null) m_Adapter.m_Host = null;
		m_Adapter = adapter;
		if (adapter != null) adapter.m_Host = this;
		refill();
	}

	@SuppressWarnings("unchecked")
	void refill() {
		removeAllViews();
		if (m_Adapter != null) {
			int count = m_Adapter.getItemCount();
			for (int i = 0; i < count; i++) {
				// Every item gets a new holder, always with view type 0, where the library's
				// RecyclerView asks getItemViewType and reuses holders.
				ViewHolder holder = m_Adapter.onCreateViewHolder(this, 0);
				m_Adapter.onBindViewHolder(holder, i);
				addView(holder.itemView);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (m_Layout == null) {
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
					getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
			return;
		}
		m_Layout.onMeasure(this, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (m_Layout != null) m_Layout.onLayout(this);
	}

	void measureItem(View child, int widthMeasureSpec, int heightMeasureSpec) {
		measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
	}

	void setMeasuredSize(int width, int height) {
		setMeasuredDimension(width, height);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	public abstract static class LayoutManager {
		abstract void onMeasure(RecyclerView parent, int widthMeasureSpec, int heightMeasureSpec);

		abstract void onLayout(RecyclerView parent);
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		RecyclerView m_Host;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public final void notifyDataSetChanged() {
			if (m_Host != null) m_Host.refill();
		}

		public final void notifyItemRemoved(int position) {
			// This rebuilds every item, as the other notify calls do, where the library's
			// RecyclerView updates only the removed position and shifts the rest.
			if (m_Host != null) m_Host.refill();
		}

		public final void notifyItemRangeChanged(int positionStart, int itemCount) {
			if (m_Host != null) m_Host.refill();
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}
}
