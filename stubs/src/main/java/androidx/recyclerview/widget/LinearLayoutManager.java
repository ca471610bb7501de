// Stand-in for androidx.recyclerview's LinearLayoutManager: stacks the RecyclerView's items from top
// to bottom, each as wide as the list allows and as tall as it wants.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
	public LinearLayoutManager(Context context) {}

	@Override
	void onMeasure(RecyclerView parent, int widthMeasureSpec, int heightMeasureSpec) {
		int itemHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int width = 0;
		int height = parent.getPaddingTop() + parent.getPaddingBottom();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child.getVisibility() == View.GONE) continue;
			parent.measureItem(child, widthMeasureSpec, itemHeightSpec);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
			width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
			height += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
		}
		width += parent.getPaddingLeft() + parent.getPaddingRight();
		// Rows past the measured height are laid out below it and never scroll into view, unlike
		// the library's manager.
		parent.setMeasuredSize(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
	}

	@Override
	void onLayout(RecyclerView parent) {
		int left = parent.getPaddingLeft();
		int top = parent.getPaddingTop();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child.getVisibility() == View.GONE) continue;
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
			top += lp.topMargin;
			int childLeft = left + lp.leftMargin;
			child.layout(childLeft, top, childLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			top += child.getMeasuredHeight() + lp.bottomMargin;
		}
	}
}
