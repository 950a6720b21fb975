/*
 * Supplies ViewPager pages, one for each entry of TIME_TYPE_NAMES, each a vertical LinearLayout
 * with a bold title over a time panel chosen by position. instantiateItem builds the page through
 * createPanel and adds it to the pager, and destroyItem removes it. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged makes the pager rebuild every page. createPanel also
 * passes each panel to the activity through setPanelDate. No pager state is saved or restored.
 */
package app.clock;

import android.graphics.Typeface;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melmerel.clockinfo.MainActivity;
import com.melmerel.clockinfo.R;

public class PanelPagerAdapter extends PagerAdapter {
	private final MainActivity activity;
	
	public PanelPagerAdapter(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void destroyItem(final View container, final int position, final Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(final View container) {
	}

	@Override
	public int getCount() {
		// Must match the number of switch cases in createPanel.
		return MainActivity.TIME_TYPE_NAMES.length;
	}

	@Override
	public int getItemPosition(final Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(final View container, final int position) {
		final View view = createPanel(position);
		((ViewPager) container).addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		// The page key is the layout itself, which is what instantiateItem returns.
		return view.equals(object);
	}

	@Override
	public void restoreState(final Parcelable state, final ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(final View container) {
	}

	
	public View createPanel(final int viewType) {
		DebugLog.info("ViewPagerAdapter", "createViewType viewType="+viewType);
		final LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final TextView labelView = new TextView(activity);
		labelView.setTypeface(null, Typeface.BOLD);
		labelView.setText(MainActivity.TIME_TYPE_NAMES[viewType]);
		labelView.setTextColor(MainActivity.PANEL_COLORS[activity.getTextColor()]);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.info_huge_textsize));
		
		// 4 dp turned into pixels; at density 2.0 this is 8 px on each side.
		final int padding=(int) (4 * activity.getResources().getDisplayMetrics().density);
		labelView.setPadding(padding, padding, padding, padding);
		final LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		labelParams.gravity=Gravity.CENTER;
		layout.addView(labelView, labelParams);

		DateListener panel=null;
		View view=null;
		// A position without a case leaves panel and view null, so the page shows only its title
		// and setPanelDate receives null.
		switch (viewType) {
		case 0:
			panel=new StandardTimePanel(activity);
			view=(View) panel;
			break;
		case 1:
			panel=new DecimalTimePanel(activity);
			view=(View) panel;
			break;
		case 2:
			panel = new DozenalTimePanel(activity);
			view=(View) panel;
			break;
		case 3:
			panel = new HexTimePanel(activity);
			view=(View) panel;
			break;
		case 4:
			panel=new BinaryTimePanel(activity);
			view=(View) panel;
			break;
		case 5:
			panel=new DegreeTimePanel(activity);
			view=(View) panel;
			break;
		case 6:
			panel=new ChineseTimePanel(activity);
			view=(View) panel;
			break;
		case 7:
			panel=new ClockPanelView(activity);
			view=(View) panel;
			break;
		}
		if (view!=null) {
			// Tags such as "mainPanel_7" for the clock view let the panel be found later with
			// findViewWithTag.
			view.setTag("mainPanel_"+viewType);
			layout.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		activity.setPanelDate(panel);
		
		return layout;
	}
}
