/*
 * Slides the row by scrolling this layout horizontally between 0 and the delete area's width.
 * onInterceptTouchEvent takes a gesture away from the content once it turns into a horizontal
 * slide. onTouchEvent then follows the finger and, on release, snaps the row open or shut. Each
 * change is reported to the slide listener, and shrink is public so an owner can close a row from
 * outside.
 */
package com.pellerex.zoobii.view.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pellerex.zoobii.R;

/**
 * List row whose content slides left to reveal the delete area (id holder) on its right. A tap
 * that is no slide closes an open row, or else counts as the list's item click.
 */
public class SwipeItemView extends LinearLayout {

	/**
	 * These are the statuses passed to onSlide: closed, slide begun, and opened.
	 */
	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	private FrameLayout content;
	private View holder;
	private OnSlideListener onSlideListener;
	private int touchSlop;
	private float downX, downY;
	/**
	 * Scroll offset at touch-down, so a drag that starts on an open row continues from the open
	 * position.
	 */
	private int downScrollX;
	/**
	 * Set once a gesture is known to be a horizontal slide, and cleared on release or cancel.
	 */
	private boolean dragging;

	public SwipeItemView(Context context) {
		this(context, null);
	}

	public SwipeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// The inflated layout must contain swipe_item_content as a FrameLayout and holder;
		// setContentView puts the row's own view into the former.
		View.inflate(context, R.layout.view_swipe_item, this);
		content = findViewById(R.id.swipe_item_content);
		holder = findViewById(R.id.holder);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContentView(View view) {
		content.removeAllViews();
		content.addView(view);
	}

	public void setOnSlideListener(OnSlideListener listener) {
		onSlideListener = listener;
	}

	/**
	 * Does nothing, and reports nothing, when the row is already closed.
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			scrollTo(0, 0);
			notifySlide(SLIDE_STATUS_OFF);
		}
	}

	private void open() {
		scrollTo(holder.getWidth(), 0);
		notifySlide(SLIDE_STATUS_ON);
	}

	private void notifySlide(int status) {
		if (onSlideListener != null) {
			onSlideListener.onSlide(this, status);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content takes the row's whole width, so the delete area lies beyond the right edge.
		content.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downScrollX = getScrollX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			dragging = isSlide(ev);
		}
		// Returning true takes the rest of the gesture away from the content view, which then
		// receives a cancel.
		return dragging;
	}

	private boolean isSlide(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// Once true, this stays true. Otherwise the finger must pass the touch slop horizontally
		// and move more sideways than up or down: with a slop of 8 px, dx 10 with dy 4 is a slide,
		// but dx 10 with dy 12 is not.
		return dragging || (dx > touchSlop && dx > Math.abs(ev.getY() - downY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down event reaches here when no child took it. The same start values are recorded,
			// and returning true keeps the later events coming to this view.
			onInterceptTouchEvent(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && isSlide(ev)) {
				dragging = true;
				notifySlide(SLIDE_STATUS_START_SCROLL);
			}
			if (dragging) {
				// Keeps the parent list from taking the gesture over as a vertical scroll.
				getParent().requestDisallowInterceptTouchEvent(true);
				// The offset follows the finger, clamped to the range 0 to the delete width. From
				// closed, a finger moved from x 300 to x 240 scrolls 60 px.
				int x = downScrollX + (int) (downX - ev.getX());
				scrollTo(Math.max(0, Math.min(holder.getWidth(), x)), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Released past half the delete width, the row snaps open; otherwise it closes.
				// With a 200 px area, a scroll of 101 opens and 100 closes.
				if (getScrollX() > holder.getWidth() / 2) {
					open();
				} else {
					shrink();
				}
			} else if (getScrollX() != 0) {
				// A tap on an open row only closes it.
				shrink();
			} else if (getParent() instanceof AdapterView) {
				// Since this view consumes every touch, a plain tap on a closed row is passed on
				// to its list as an item click.
				AdapterView<?> list = (AdapterView<?>) getParent();
				int position = list.getPositionForView(this);
				if (position != AdapterView.INVALID_POSITION) {
					list.performItemClick(this, position, list.getItemIdAtPosition(position));
				}
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled slide always ends closed.
			if (dragging) {
				shrink();
			}
			dragging = false;
			return true;
		default:
			return true;
		}
	}
}
