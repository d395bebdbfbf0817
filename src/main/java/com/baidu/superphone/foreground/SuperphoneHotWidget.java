/*
 * Animates hot search queries and recent caller names as speech bubbles that alternate sides from
 * item to item and mirror on every flip. createBubbles fills the height with stacked bubble items.
 * flipBubbles toggles the side and fades out the visible bubbles, and the fade's listener then
 * calls showNextBubbles, which scales in one bubble per item with the next text from the rotating
 * lists. Tapping a bubble sends its text to the voice host, while touches that move are forwarded
 * to the parent view.
 */
package com.baidu.superphone.foreground;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.superphone.ActivityCallback;
import com.baidu.superphone.R;
import com.baidu.superphone.database.DatabaseAccess;
import com.baidu.superphone.database.models.HotQuery;
import com.baidu.superphone.database.models.HotQueryDao;
import com.baidu.superphone.utils.TelephoneUtil;
import com.baidu.superphone.voiceengine.VoiceCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows hot queries as speech bubbles, stacked in rows. Every child must carry a HotWidgetHolder
 * tag, because showNextBubbles and flipBubbles cast each child's tag without checking it.
 */
public class SuperphoneHotWidget extends RelativeLayout implements View.OnTouchListener {

    /**
     * Dot images for the items; createBubbles hands them out in turn, starting at a random offset.
     */
    private static final int[] dotDrawables = new int[] { R.drawable.superphone_home_dot1,
            R.drawable.superphone_home_dot2, R.drawable.superphone_home_dot3,
            R.drawable.superphone_home_dot4, R.drawable.superphone_home_dot5,
            R.drawable.superphone_home_dot6, R.drawable.superphone_home_dot7 };

    /**
     * Receives touches forwarded by onTouch, so drags over the bubbles still reach it.
     */
    private ViewGroup parentView;

    private ActivityCallback voiceHost;

    /**
     * Chooses each item's side: when true, odd items show their right bubble and even items their
     * left; when false it is the reverse.
     */
    private boolean flipped;

    private boolean bubblesReady;

    private int touchStartY;

    /**
     * Set once the pointer moves more than 5 px vertically from touchStartY; from then on the
     * gesture is passed to parentView.
     */
    private boolean touchMoved;

    private Animation fadeOutAnimation;

    private Animation scaleInAnimation;

    private Animation scaleOutAnimation;

    /**
     * Rotating cursors into hotQueries and contacts; each is advanced before use and kept in range
     * by modulo.
     */
    private int queryIndex;

    private int contactIndex;

    /**
     * HotQuery items from the DAO, or built from the default resource array when the table is
     * empty.
     */
    private List hotQueries;

    private List contacts;

    private LayoutInflater inflater;

    private HotQueryDao hotQueryDao;

    public SuperphoneHotWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Writes the next contact or hot query into a bubble's text views. For example, with three
     * queries after loadHotQueries resets queryIndex to 0, successive calls show items 1, 2, 0, 1.
     * A contact bubble gets the contact prefix plus the name, with the fixed contact type label as
     * its count.
     */
    private void updateBubbleText(TextView textView, TextView countView, boolean isContact) {
        if (isContact) {
            if (contacts != null && contacts.size() > 0) {
                contactIndex++;
                // Guards against a negative index so the modulo never yields a negative position.
                if (contactIndex < 0) {
                    contactIndex = 0;
                }
                contactIndex = contactIndex % contacts.size();
                String contact = getResources().getString(
                        R.string.superphone_hotwidget_contact_prefix)
                        + (String) contacts.get(contactIndex);
                String countText = getResources().getString(R.string.superphone_hotwidget_contact_type);
                if (textView != null && contact != null) {
                    textView.setText(contact);
                }
                if (countView != null) {
                    countView.setText(String.valueOf(countText));
                }
            }

        } else {
            if (hotQueries != null && hotQueries.size() > 0) {
                queryIndex++;
                if (queryIndex < 0) {
                    queryIndex = 0;
                }
                queryIndex = queryIndex % hotQueries.size();
                String content = ((HotQuery) hotQueries.get(queryIndex)).getQuery();
                String count = ((HotQuery) hotQueries.get(queryIndex)).getCount();
                if (textView != null && content != null) {
                    textView.setText(content);
                }
                if (countView != null) {
                    countView.setText(count);
                }
            } else {
                // With no queries, the bubble is cleared rather than left with its previous text.
                if (textView != null) {
                    textView.setText("");
                }
                if (countView != null) {
                    countView.setText("");
                }
            }
        }
    }
    
    /**
     * Shows one bubble per item: the chosen side is made visible, starts its scale animation and
     * gets fresh text, and the other side is hidden. For example, with three items and flipped
     * false, items 0 and 2 show their right bubbles and item 1 its left.
     */
    final void showNextBubbles() {
        // At most one item, picked at random among all children, shows a contact instead of a
        // query; -1 matches none when there are no contacts.
        int contactPos = -1;
        if (contacts != null && contacts.size() > 0) {
            contactPos = (int) (Math.random() * getChildCount());
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (i % 2 == 1) {
                if (flipped) {
                    ((HotWidgetHolder) getChildAt(i).getTag()).leftBubble.setVisibility(View.GONE);
                    ((HotWidgetHolder) getChildAt(i).getTag()).rightBubble
                            .setVisibility(View.VISIBLE);
                    ((HotWidgetHolder) getChildAt(i).getTag()).rightBubble
                            .startAnimation(scaleOutAnimation);
                    updateBubbleText(((HotWidgetHolder) getChildAt(i).getTag()).rightContent,
                            ((HotWidgetHolder) getChildAt(i).getTag()).rightCount,
                            contactPos == i);
                } else {
                    ((HotWidgetHolder) getChildAt(i).getTag()).rightBubble.setVisibility(View.GONE);
                    ((HotWidgetHolder) getChildAt(i).getTag()).leftBubble.setVisibility(View.VISIBLE);
                    ((HotWidgetHolder) getChildAt(i).getTag()).leftBubble
                            .startAnimation(scaleInAnimation);
                    updateBubbleText(((HotWidgetHolder) getChildAt(i).getTag()).leftContent,
                            ((HotWidgetHolder) getChildAt(i).getTag()).leftCount,
                            contactPos == i);
                }
            } else {
                if (flipped) {
                    ((HotWidgetHolder) getChildAt(i).getTag()).rightBubble.setVisibility(View.GONE);
                    ((HotWidgetHolder) getChildAt(i).getTag()).leftBubble.setVisibility(View.VISIBLE);
                    ((HotWidgetHolder) getChildAt(i).getTag()).leftBubble
                            .startAnimation(scaleInAnimation);
                    updateBubbleText(((HotWidgetHolder) getChildAt(i).getTag()).leftContent,
                            ((HotWidgetHolder) getChildAt(i).getTag()).leftCount,
                            contactPos == i);
                } else {
                    ((HotWidgetHolder) getChildAt(i).getTag()).leftBubble.setVisibility(View.GONE);
                    ((HotWidgetHolder) getChildAt(i).getTag()).rightBubble
                            .setVisibility(View.VISIBLE);
                    ((HotWidgetHolder) getChildAt(i).getTag()).rightBubble
                            .startAnimation(scaleOutAnimation);
                    updateBubbleText(((HotWidgetHolder) getChildAt(i).getTag()).rightContent,
                            ((HotWidgetHolder) getChildAt(i).getTag()).rightCount,
                            contactPos == i);
                }
            }
        }
    }

    /**
     * Reloads the hot query list and restarts the bubble cycle through flipBubbles. Without a DAO,
     * the current list is kept.
     */
    public void loadHotQueries() {
        if (hotQueryDao != null) {
            hotQueries = hotQueryDao.loadAll();
            queryIndex = 0;
        }
        if (hotQueries == null) {
            hotQueries = new ArrayList();
        }
        // An empty table falls back to the default query strings, each given the default count
        // text, so the bubbles still have text to show.
        if (hotQueries.size() <= 0) {
            String[] hotStrings = getResources().getStringArray(R.array.superphone_hotquery_default);
            for (int i = 0; i < hotStrings.length; i++) {
                HotQuery hotQuery = new HotQuery();
                hotQuery.setQuery(hotStrings[i]);
                hotQuery.setCount(getResources().getString(R.string.superphone_hotwidget_default_count));
                hotQueries.add(hotQuery);
            }
        }
        flipBubbles();
    }
    
    public void setParentView(ViewGroup v) {
        parentView = v;
    }
    
    public void setVoiceHost(ActivityCallback voiceHost) {
        this.voiceHost = voiceHost;
    }
    
    /**
     * Toggles flipped and fades out every bubble that is not GONE. The next bubbles appear from
     * the fade's end callback; when nothing was visible, such as right after createBubbles,
     * showNextBubbles runs at once instead.
     */
    public void flipBubbles() {
        flipped = !flipped;
        boolean wait = false;
        for (int i = 0; i < getChildCount(); i++) {
            View leftBubble = ((HotWidgetHolder) getChildAt(i).getTag()).leftBubble;
            View rightBubble = ((HotWidgetHolder) getChildAt(i).getTag()).rightBubble;
            if (leftBubble.getVisibility() != View.GONE) {
                leftBubble.startAnimation(fadeOutAnimation);
                wait = true;
            }
            if (rightBubble.getVisibility() != View.GONE) {
                rightBubble.startAnimation(fadeOutAnimation);
                wait = true;
            }
        }
        if (!wait) {
            showNextBubbles();
        }
    }

    /**
     * Create vertically distributed bubbles.
     */
    public void createBubbles() {
        // Clears earlier items first; if a bubble measures zero high, the method returns and
        // leaves the widget empty.
        removeAllViews();
        // A throwaway item is measured with the widget's width and height as upper bounds to learn
        // one bubble's height, so the widget must already be laid out.
        View itemView = inflater.inflate(R.layout.superphone_hotwidget_bubble, null);
        itemView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        int bubbleHeight = itemView.getMeasuredHeight();
        if (bubbleHeight == 0) {
            return;
        }
        // Example: 500 px of height and 120 px bubbles give a remainder of 20, 4 rows and an
        // interval of 20 / 5 = 4 px.
        int totalHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int remainder = totalHeight % bubbleHeight;
        int numOfRows = totalHeight / bubbleHeight;
        int interval = remainder / (numOfRows + 1);
        // A random start in 0 to 5 for cycling through the seven dots.
        int index = (int) (6 * Math.random());
        // Makes 2 * rows - 1 items spaced half a bubble apart; with 4 rows that is 7 items.
        for (int i = 0; i < numOfRows * 2 - 1; i++) {
            itemView = inflater.inflate(R.layout.superphone_hotwidget_bubble, null);
            HotWidgetHolder holder = new HotWidgetHolder(this);
            holder.dot = (ImageView) itemView.findViewById(R.id.superphone_dot);
            holder.leftBubble = itemView.findViewById(R.id.superphone_left_bubble_layout);
            holder.leftContent = (TextView) itemView.findViewById(R.id.superphone_left_content);
            holder.leftCount = (TextView) itemView.findViewById(R.id.superphone_left_count);
            holder.rightBubble = itemView.findViewById(R.id.superphone_right_bubble_layout);
            holder.rightContent = (TextView) itemView.findViewById(R.id.superphone_right_content);
            holder.rightCount = (TextView) itemView.findViewById(R.id.superphone_right_count);
            if (holder.dot != null) {
                holder.dot.setImageResource(dotDrawables[index++ % dotDrawables.length]);
            }
            holder.leftBubble.setVisibility(View.GONE);
            holder.leftBubble.setOnTouchListener(this);
            holder.rightBubble.setVisibility(View.GONE);
            holder.rightBubble.setOnTouchListener(this);
            itemView.setTag(holder);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The offset is half a bubble per item plus a growing share of the interval. In the
            // example, item 0 sits at 4, item 1 at 60 + 6 = 66 and item 6 at 360 + 16 = 376.
            params.topMargin = i * bubbleHeight / 2 + (int) ((1.0f + 0.5f * i) * interval);
            addView(itemView, params);
        }
        bubblesReady = true;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // The animations and inflater must exist before loadHotQueries, which calls flipBubbles
        // and may start the fade. Contacts are fetched only afterwards, so bubbles shown during
        // this first load get no contact.
        inflater = LayoutInflater.from(getContext());
        bubblesReady = false;
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(300);
        // Both animations scale from 0 to full size around the vertical middle. The left bubble
        // grows from its right edge and the right bubble from its left edge.
        scaleInAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleInAnimation.setDuration(300);
        scaleInAnimation.setFillAfter(true);
        scaleOutAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleOutAnimation.setDuration(300);
        scaleOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new HotWidgetAnimationListener(this));
        
        hotQueryDao = new DatabaseAccess(getContext().getApplicationContext())
                .getSession("superphone-db").getHotQueryDao();
        loadHotQueries();
        contacts = TelephoneUtil.getRecentCallerNames(getContext(), 3);
    }

    /**
     * Tells taps on a bubble apart from drags. A down is always forwarded to parentView; after the
     * pointer has moved past the threshold, later moves, ups and other events are forwarded too.
     * An up without movement counts as a tap: the bubble's text goes to voiceHost with the tag
     * "118", and the parent receives the event as ACTION_CANCEL.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchMoved = false;
                touchStartY = (int) event.getY();
                if (parentView != null) {
                    parentView.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchMoved) {
                    if (parentView != null) {
                        parentView.onTouchEvent(event);
                    }
                    break;
                }
                // v is the touched bubble layout; if both text views are found under it, the right
                // text wins.
                TextView leftContent = (TextView) v.findViewById(R.id.superphone_left_content);
                TextView rightContent = (TextView) v.findViewById(R.id.superphone_right_content);
                String query = "";
                if (leftContent != null) {
                    query = leftContent.getText().toString();
                }
                if (rightContent != null) {
                    query = rightContent.getText().toString();
                }
                if (voiceHost != null && !TextUtils.isEmpty(query)) {
                    voiceHost.onVoiceResult(new VoiceCommand(query, "118"));
                }
                if (parentView != null) {
                    // This rewrites the event object itself before passing it on.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    parentView.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMoved) {
                    if (parentView != null) {
                        parentView.onTouchEvent(event);
                    }
                    break;
                }
                // The move that crosses the threshold is not forwarded; only later moves are.
                if (Math.abs((int) event.getY() - touchStartY) > 5) {
                    touchMoved = true;
                }
                break;
            default:
                if (touchMoved) {
                    if (parentView != null) {
                        parentView.onTouchEvent(event);
                    }
                }
                break;
        }
        // Always consumes the event, so the bubble keeps receiving the rest of the gesture.
        return true;
    }
}
