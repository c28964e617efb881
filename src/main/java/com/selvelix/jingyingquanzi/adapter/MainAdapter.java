/*
 * Feeds a ListView with a mixed list of five kinds of row: expert cards, a swipeable pager of
 * meets, a swipeable pager of parties, an end-of-list marker and a header image row.
 * getItemViewType picks the kind from the runtime type of each entry in mainList, and getView
 * hands the position to a builder for that kind. The meet and party builders remember the last
 * list they were built from. They keep their pages, indicator circles and adapters in fields
 * shared by every row of that kind. Touch listeners passed in through setMeetVPListener and
 * setPartyVPListener only reach pagers and pages built after they are set.
 */
package com.selvelix.jingyingquanzi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.ExpertDetailActivity;
import com.selvelix.jingyingquanzi.activity.ExpertFriendsActivity;
import com.selvelix.jingyingquanzi.activity.PartyDetailActivity;
import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.model.JYUserInfo;
import com.selvelix.jingyingquanzi.model.MainExpert;
import com.selvelix.jingyingquanzi.model.MeetDetailBean;
import com.selvelix.jingyingquanzi.model.PartyDetailBean;
import com.selvelix.jingyingquanzi.utils.ScreenUtils;
import com.selvelix.jingyingquanzi.utils.StringUtils;
import com.selvelix.jingyingquanzi.utils.Utils;
import com.selvelix.jingyingquanzi.view.CircleView;
import com.selvelix.jingyingquanzi.view.VerticalTextView;

import java.util.ArrayList;

public class MainAdapter extends BaseAppAdapter{
    /**
     * The five row-kind codes run from 0 to 4, matching getViewTypeCount, because ListView needs
     * every code to lie between zero and the count minus one.
     */
    private final int IMAGE_TYPE = 0;
    private final int EXPERT_TYPE = 1;
    private final int MEET_TYPE = 2;
    private final int PARTY_TYPE = 3;
    private final int NO_MORE_TYPE = 4;
    /**
     * Entries are MainExpert objects, ArrayLists of MeetDetailBean or PartyDetailBean, the String
     * "isNoMore", or anything else, which is shown as the header row. The caller's list is held by
     * reference and not copied, so later changes to it are read on the next getView.
     */
    private ArrayList<Object> mainList;
    /**
     * The list the meet row was last built from. getCurrentMeetView compares it by identity to
     * decide whether a recycled row can be returned as it is.
     */
    private ArrayList<MeetDetailBean> meetDetailBeans;
    private ArrayList<PartyDetailBean> partyDetailBeans;
    private ViewPagerAdapter currentMeetAdapter;
    private ViewPagerAdapter currentPartyAdapter;
    /**
     * Reused by each meet build: it is cleared, then filled with the pages handed to the new
     * adapter.
     */
    private ArrayList<View> currentMeetViews = new ArrayList<View>();
    private ArrayList<CircleView> currentMeetCircles = new ArrayList<CircleView>();
    private ArrayList<View> currentPartyViews = new ArrayList<View>();
    private ArrayList<CircleView> currentPartyCircles = new ArrayList<CircleView>();
    /**
     * Supplied by the caller and applied to the pager and to the clickable parts of each page
     * built afterwards. It is set to null for the length of a single-page build.
     */
    private View.OnTouchListener MeetVPListener;
    private View.OnTouchListener PartyVPListener;

    /**
     * The inflater and context used by the builders come from BaseAppAdapter.
     */
    public MainAdapter(Context mContext, ArrayList<Object> mainList) {
        super(mContext);
        this.mainList = mainList;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order: MainExpert first, then an ArrayList whose first element decides
        // between meet and party, then the "isNoMore" marker, and anything else falls to
        // IMAGE_TYPE. Because get(0) is read, each ArrayList entry must hold at least one element.
        // An ArrayList of any other element type also ends as IMAGE_TYPE.
        return mainList.get(position) instanceof MainExpert ? EXPERT_TYPE :
                mainList.get(position) instanceof ArrayList && ((ArrayList) mainList.get(position)).get(0) instanceof MeetDetailBean ? MEET_TYPE :
                        mainList.get(position) instanceof ArrayList && ((ArrayList) mainList.get(position)).get(0) instanceof PartyDetailBean ? PARTY_TYPE :
                                mainList.get(position) instanceof String && "isNoMore".equals(mainList.get(position)) ? NO_MORE_TYPE : IMAGE_TYPE;
    }

    @Override
    public int getCount() {
        return mainList.size();
    }

    @Override
    public Object getItem(int position) {
        return mainList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        switch (getItemViewType(position)) {
            case EXPERT_TYPE:
                view = getMainExpertView(position, convertView);
                break;
            case MEET_TYPE:
                view = getCurrentMeetView(position, convertView);
                break;
            case PARTY_TYPE:
                view = getCurrentPartyView(position, convertView);
                break;
            case NO_MORE_TYPE:
                // The marker and header rows ignore convertView, are inflated fresh on each call
                // and get no tag.
                view = mLayoutInflater.inflate(R.layout.layout_main_no_more, null);
                break;
            default:
                view = mLayoutInflater.inflate(R.layout.head_listview_main, null);
                break;
        }

        return view;
    }

    /**
     * Caches the views of an expert card so findViewById runs once per inflated row.
     */
    private class ExpertViewHolder {
        private ImageView iv_expert_image;
        private ImageView iv_expert_avater;
        private TextView tv_name;
        private TextView tv_position;
        private View v_between_name_position;
        private TextView tv_expert_detail;
        private TextView tv_expert_friends;
        private FrameLayout fl_main;
        private LinearLayout ll_main;
    }

    private View getMainExpertView(int position, View convertView) {
        final ExpertViewHolder expertViewHolder;
        // A recycled view without a tag is inflated afresh. The holder is stored as the tag so
        // that later binds can reuse the lookups.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_main_listview, null);
            expertViewHolder = new ExpertViewHolder();
            expertViewHolder.iv_expert_image = (ImageView) convertView.findViewById(R.id.iv_expert_image);
            expertViewHolder.iv_expert_avater = (ImageView) convertView.findViewById(R.id.iv_expert_avater);
            expertViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            expertViewHolder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
            expertViewHolder.v_between_name_position = convertView.findViewById(R.id.v_between_name_position);
            expertViewHolder.tv_expert_detail = (TextView) convertView.findViewById(R.id.tv_expert_detail);
            expertViewHolder.tv_expert_friends = (TextView) convertView.findViewById(R.id.tv_expert_friends);
            expertViewHolder.fl_main = (FrameLayout) convertView.findViewById(R.id.fl_main);
            expertViewHolder.ll_main = (LinearLayout) convertView.findViewById(R.id.ll_main);
            convertView.setTag(expertViewHolder);
        } else {
            expertViewHolder = (ExpertViewHolder) convertView.getTag();
        }

        // Set on every bind, whether the row is new or recycled.
        convertView.setBackgroundResource(R.drawable.brown_bg);

        final MainExpert mainExpert = (MainExpert) mainList.get(position);

        // Listeners are replaced on each bind so a recycled row opens the expert now at this
        // position, not the one it showed before.
        expertViewHolder.fl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpertDetailActivity.actionStart(mContext, mainExpert.get_id());
            }
        });
        expertViewHolder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpertFriendsActivity.actionStart(mContext, mainExpert.get_id());
            }
        });


        // A non-blank image takes precedence over the avatar, and the two image views are swapped
        // so only one of them shows.
        if (!StringUtils.isBlank(mainExpert.getImage())) {
            expertViewHolder.iv_expert_avater.setVisibility(View.GONE);
            expertViewHolder.iv_expert_image.setVisibility(View.VISIBLE);
            // Each image view's tag holds the URL last loaded into it, so rebinding a recycled row
            // to the same expert skips the reload. Example: a row tagged with URL X and bound to X
            // again keeps its bitmap. Bound to Y, it sets tag Y and loads Y.
            if (expertViewHolder.iv_expert_image.getTag() == null || !expertViewHolder.iv_expert_image.getTag().equals(mainExpert.getImage())) {
                expertViewHolder.iv_expert_image.setTag(mainExpert.getImage());
                ImageLoader.getInstance().displayImage(mainExpert.getImage(), expertViewHolder.iv_expert_image,
                        BaseApplication.getInstance().getAvatarDisplayImageOptions());
            }
        } else {
            expertViewHolder.iv_expert_image.setVisibility(View.GONE);
            expertViewHolder.iv_expert_avater.setVisibility(View.VISIBLE);
            // The tag holds the bare avatar URL while the loaded URL has a fixed suffix appended,
            // so the comparison is made on the bare value.
            if (expertViewHolder.iv_expert_avater.getTag() == null || !expertViewHolder.iv_expert_avater.getTag().equals(mainExpert.getAvatar())) {
                expertViewHolder.iv_expert_avater.setTag(mainExpert.getAvatar());
                ImageLoader.getInstance().displayImage(mainExpert.getAvatar()+"@!zz-app-avatar-card", expertViewHolder.iv_expert_avater,
                        BaseApplication.getInstance().getAvatarDisplayImageOptions());
            }
        }
        expertViewHolder.tv_name.setText(StringUtils.isBlank(mainExpert.getName()) ? "" : mainExpert.getName());
        expertViewHolder.tv_position.setText(mainExpert.getPositionsString());
        // The divider between name and position shows only when there is position text.
        if (!StringUtils.isBlank(mainExpert.getPositionsString())) {
            expertViewHolder.v_between_name_position.setVisibility(View.VISIBLE);
        } else {
            expertViewHolder.v_between_name_position.setVisibility(View.GONE);
        }
        expertViewHolder.tv_expert_detail.setText(mainExpert.getDescription());
        expertViewHolder.tv_expert_friends.setText(mainExpert.getFriendsNum()+"");

        return convertView;
    }

    /**
     * Holders keep the pager and indicator strip of a built row, so a recycled row can be
     * recognised by its tag.
     */
    private class CurrentMeetHolder {
        private ViewPager vp_current_meet;
        private LinearLayout ll;
    }
    private class CurrentPartyHolder {
        private ViewPager vp_current_party;
        private LinearLayout ll;
    }

    /**
     * Must be called before the meet row is built for its pager and pages to get the listener.
     * Rows already built keep whatever listener they had.
     */
    public void setMeetVPListener(View.OnTouchListener MeetVPListener) {
        this.MeetVPListener = MeetVPListener;
    }
    private View getCurrentMeetView(int position, View convertView) {
        final CurrentMeetHolder currentMeetHolder;
        // Pager, circles and pages are built when the row has no holder yet, or when this row's
        // meets are not the list the meet row was last built from. Otherwise a recycled row that
        // carries a holder is returned as it is.
        if (convertView == null || convertView.getTag() == null || mainList.get(position) != meetDetailBeans) {
            // Identity is compared, not equality, so a new list holding the same meets still
            // forces a rebuild.
            currentMeetHolder = new CurrentMeetHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_current_meet, null);
            currentMeetHolder.vp_current_meet = (ViewPager) convertView.findViewById(R.id.vp_current_meet);
            currentMeetHolder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            // Storing this list marks it as the one the meet row now shows, and the identity check
            // above reads it on later calls.
            meetDetailBeans = (ArrayList<MeetDetailBean>) mainList.get(position);

            // There is one indicator per bean, and the first one starts in the key1 colour. These
            // circles replace those of any earlier build in the field list that onPageSelected
            // reads.
            currentMeetCircles.clear();
            for (int i = 0; i < meetDetailBeans.size(); i++) {
                CircleView circleView = getCircleView();
                currentMeetCircles.add(circleView);
                if (i == 0) {
                    circleView.setmBGColor(mContext.getResources().getColor(R.color.key1));
                }
                currentMeetHolder.ll.addView(circleView);
            }

            // Kept so that the field can be restored after the single-page case sets it to null.
            View.OnTouchListener callerListener = MeetVPListener;
            currentMeetViews.clear();
            if (meetDetailBeans.size() == 1) {
                // Clearing the field before getCurrentMeet runs means a single page gets no touch
                // listener on the pager or its children. The caller's listener is put back once
                // this row is built, for rows built later.
                MeetVPListener = null;
                currentMeetHolder.ll.setVisibility(View.GONE);
                currentMeetViews.add(getCurrentMeet(meetDetailBeans.get(0)));
            } else {
                currentMeetHolder.ll.setVisibility(View.VISIBLE);
                // Repeat the items until there are at least 7 pages
                while (currentMeetViews.size() < 7) {
                    for (int i = 0; i < meetDetailBeans.size(); i++) {
                        currentMeetViews.add(getCurrentMeet(meetDetailBeans.get(i)));
                    }
                }
            }

            currentMeetAdapter = new ViewPagerAdapter(currentMeetViews);
            currentMeetHolder.vp_current_meet.setAdapter(currentMeetAdapter);
            // The requested item is the page count times 100. That is a multiple of the bean
            // count, so it maps to the first bean, which matches the first circle starting
            // coloured. Example: 8 pages from 2 beans ask for item 800, and 800 % 2 = 0.
            currentMeetHolder.vp_current_meet.setCurrentItem(currentMeetViews.size() * 100);
            currentMeetHolder.vp_current_meet.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    for (CircleView circleView:currentMeetCircles) {
                        circleView.setmBGColor(Color.WHITE);
                    }
                    // The page position is reduced modulo the circle count, which equals the bean
                    // count, to pick the circle to colour. Example: with 2 beans, position 801
                    // gives 801 % 2 = 1, which is the second circle.
                    currentMeetCircles.get(position % currentMeetCircles.size()).setmBGColor(mContext.getResources().getColor(R.color.key1));
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Only the pager gets the listener here, because the page children already got it from
            // getCurrentMeet while the field was set.
            if (MeetVPListener != null) {
                currentMeetHolder.vp_current_meet.setOnTouchListener(MeetVPListener);
            }
            // Restoring the saved listener means a later multi-page build still applies it, even
            // after a single-page build set the field to null.
            MeetVPListener = callerListener;

            convertView.setTag(currentMeetHolder);
        } else {
            currentMeetHolder = (CurrentMeetHolder) convertView.getTag();
        }
        return convertView;
    }

    private View getCurrentMeet(final MeetDetailBean meetDetailBean) {
        // Each call inflates a new page, and no pages are recycled.
        View currentMeetView = mLayoutInflater.inflate(R.layout.layout_current_meet, null);

        VerticalTextView vtv_expert_position = (VerticalTextView) currentMeetView.findViewById(R.id.vtv_expert_position);
        VerticalTextView tv_expert_name = (VerticalTextView) currentMeetView.findViewById(R.id.tv_expert_name);
        ImageView iv_expert_image = (ImageView) currentMeetView.findViewById(R.id.iv_expert_image);
        ImageView iv_expert_avatar = (ImageView) currentMeetView.findViewById(R.id.iv_expert_avatar);
        ImageView iv_avatar = (ImageView) currentMeetView.findViewById(R.id.iv_avatar);
        TextView tv_name = (TextView) currentMeetView.findViewById(R.id.tv_name);
        LinearLayout ll_expert = (LinearLayout) currentMeetView.findViewById(R.id.ll_expert);
        // The field is read at build time, so it is null, and no listener is set, during a
        // single-page build.
        if (MeetVPListener != null) {
            ll_expert.setOnTouchListener(MeetVPListener);
        }
        ll_expert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expert part opens the detail for getTargetUserId, and the user part below
                // opens the detail for getUserId.
                ExpertDetailActivity.actionStart(mContext, meetDetailBean.getTargetUserId());
            }
        });
        LinearLayout ll_user = (LinearLayout) currentMeetView.findViewById(R.id.ll_user);
        if (MeetVPListener != null) {
            ll_user.setOnTouchListener(MeetVPListener);
        }
        ll_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpertDetailActivity.actionStart(mContext, meetDetailBean.getUserId());
            }
        });

        // Filling is skipped when the bean or its target info is missing, which leaves the
        // layout's own values in place.
        if (meetDetailBean != null && meetDetailBean.getTargetUserInfo() != null) {
            JYUserInfo expertInfo = meetDetailBean.getTargetUserInfo();
            if (expertInfo.getPosition() != null && expertInfo.getPosition().size() > 0 && !StringUtils.isBlank(expertInfo.getPosition().get(0))) {
                // Only the first position is shown, cut to six characters plus an ellipsis when
                // longer. Example: "Chief Executive" becomes "Chief " followed by the ellipsis.
                vtv_expert_position.setmText(expertInfo.getPosition().get(0).length() > 6 ? expertInfo.getPosition().get(0).substring(0, 6) + "…" : expertInfo.getPosition().get(0));
            }
            tv_expert_name.setmText(StringUtils.isBlank(expertInfo.getName()) ? "" : expertInfo.getName());

            if (!StringUtils.isBlank(expertInfo.getImage())) {
                iv_expert_avatar.setVisibility(View.GONE);
                iv_expert_image.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(expertInfo.getImage(), iv_expert_image,
                        BaseApplication.getInstance().getAvatarDisplayImageOptions());
            } else {
                iv_expert_avatar.setVisibility(View.VISIBLE);
                iv_expert_image.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(expertInfo.getAvatar()+"@!zz-app-avatar-card", iv_expert_avatar,
                        BaseApplication.getInstance().getAvatarDisplayImageOptions());
            }
        }
        if (meetDetailBean != null && meetDetailBean.getUserInfo() != null) {
            JYUserInfo userInfo = meetDetailBean.getUserInfo();
            // The user picture comes from getImageOrAvatar with a fixed suffix appended, unlike
            // the expert side, which chooses between the image and avatar views itself.
            ImageLoader.getInstance().displayImage(userInfo.getImageOrAvatar()+"@!zz-app-partylist", iv_avatar,
                    BaseApplication.getInstance().getAvatarDisplayImageOptions());
            tv_name.setText(StringUtils.isBlank(userInfo.getName()) ? "" : userInfo.getName());
        }
        return currentMeetView;
    }

    /**
     * The same ordering rule as setMeetVPListener applies: only pagers and pages built after this
     * call get the listener.
     */
    public void setPartyVPListener(View.OnTouchListener PartyVPListener) {
        this.PartyVPListener = PartyVPListener;
    }
    private View getCurrentPartyView(int position, View convertView) {
        final CurrentPartyHolder currentPartyHolder;
        // As for the meet row, the row is built afresh when its parties are not the list it was
        // last built from.
        if (convertView == null || convertView.getTag() == null || mainList.get(position) != partyDetailBeans) {
            currentPartyHolder = new CurrentPartyHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_current_party, null);
            currentPartyHolder.vp_current_party = (ViewPager) convertView.findViewById(R.id.vp_current_party);
            currentPartyHolder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            // Storing this list is what the identity check above compares on later calls, so a
            // recycled party row showing the same list is returned unchanged.
            partyDetailBeans = (ArrayList<PartyDetailBean>) mainList.get(position);

            // There is one indicator per bean, and the first one starts in the key1 colour. They
            // replace the circles of any earlier build.
            currentPartyCircles.clear();
            for (int i = 0; i < partyDetailBeans.size(); i++) {
                CircleView circleView = getCircleView();
                currentPartyCircles.add(circleView);
                if (i == 0) {
                    circleView.setmBGColor(mContext.getResources().getColor(R.color.key1));
                }
                currentPartyHolder.ll.addView(circleView);
            }

            // Kept so that the field can be restored once a single-party build has set it to null.
            View.OnTouchListener callerListener = PartyVPListener;
            currentPartyViews.clear();
            if (partyDetailBeans.size() == 1) {
                // Clearing the field before getCurrentParty runs means a single party page gets no
                // touch listener. The caller's listener is put back once this row is built, for
                // rows built later.
                PartyVPListener = null;
                currentPartyHolder.ll.setVisibility(View.GONE);
                currentPartyViews.add(getCurrentParty(partyDetailBeans.get(0)));
            } else {
                currentPartyHolder.ll.setVisibility(View.VISIBLE);
                // Repeat the items until there are at least 7 pages
                while (currentPartyViews.size() < 7) {
                    for (int i = 0; i < partyDetailBeans.size(); i++) {
                        currentPartyViews.add(getCurrentParty(partyDetailBeans.get(i)));
                    }
                }
            }

            currentPartyAdapter = new ViewPagerAdapter(currentPartyViews);
            currentPartyHolder.vp_current_party.setAdapter(currentPartyAdapter);
            // Unlike the meet row, a single party leaves the pager at item zero. Several parties
            // ask for a multiple of the party count, which maps to the first party.
            if (partyDetailBeans.size() != 1) {
                currentPartyHolder.vp_current_party.setCurrentItem(currentPartyViews.size() * 100);
            }
            currentPartyHolder.vp_current_party.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    for (CircleView circleView:currentPartyCircles) {
                        circleView.setmBGColor(Color.WHITE);
                    }
                    // The circle matching the page is picked as the position modulo the party
                    // count. Example: with 3 parties, position 902 lights the third circle.
                    currentPartyCircles.get(position % currentPartyCircles.size()).setmBGColor(mContext.getResources().getColor(R.color.key1));
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            if (PartyVPListener != null) {
                currentPartyHolder.vp_current_party.setOnTouchListener(PartyVPListener);
            }
            // Restoring the saved listener lets party rows built later use it again.
            PartyVPListener = callerListener;

            convertView.setTag(currentPartyHolder);
        } else {
            currentPartyHolder = (CurrentPartyHolder) convertView.getTag();
        }
        return convertView;
    }

    private View getCurrentParty(final PartyDetailBean partyDetailBean) {
        // Each call inflates a new party page, so every repeated copy of a party has its own views
        // and listeners.
        View currentPartyView = mLayoutInflater.inflate(R.layout.layout_current_party, null);

        TextView tv_status = (TextView) currentPartyView.findViewById(R.id.tv_status);
        TextView tv_title = (TextView) currentPartyView.findViewById(R.id.tv_title);
        TextView tv_party_time = (TextView) currentPartyView.findViewById(R.id.tv_party_time);
        TextView tv_party_location = (TextView) currentPartyView.findViewById(R.id.tv_party_location);
        ImageView iv_avatar = (ImageView) currentPartyView.findViewById(R.id.iv_avatar);
        TextView tv_name = (TextView) currentPartyView.findViewById(R.id.tv_name);
        TextView tv_position = (TextView) currentPartyView.findViewById(R.id.tv_position);
        LinearLayout ll_party = (LinearLayout) currentPartyView.findViewById(R.id.ll_party);
        // Null during a single-party build, so in that case neither clickable part gets the touch
        // listener.
        if (PartyVPListener != null) {
            ll_party.setOnTouchListener(PartyVPListener);
        }
        ll_party.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartyDetailActivity.actionStart(mContext, partyDetailBean.get_id());
            }
        });
        LinearLayout ll_party_head = (LinearLayout) currentPartyView.findViewById(R.id.ll_party_head);
        if (PartyVPListener != null) {
            ll_party_head.setOnTouchListener(PartyVPListener);
        }
        ll_party_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The head opens the expert detail for the id of the party's user info, while the
                // body opens the party detail.
                ExpertDetailActivity.actionStart(mContext, partyDetailBean.getUserInfo().get_id());
            }
        });

        // The status line depends on whether Utils.isPartyStart reports the party time as already
        // started.
        if (Utils.isPartyStart(partyDetailBean.getTime())) {
            tv_status.setText("- 正在进行的聚会 -");
        } else {
            tv_status.setText("- 正在召集的聚会 -");
        }
        tv_title.setText(partyDetailBean.getTitle());
        tv_party_time.setText(Utils.translateTime(partyDetailBean.getTime()));
        // With a non-blank city, the city and address are joined with no separator, so city "A"
        // and address "B" show as "AB". Otherwise only the address shows.
        tv_party_location.setText(StringUtils.isBlank(partyDetailBean.getCity()) ? partyDetailBean.getAddress() : partyDetailBean.getCity() + partyDetailBean.getAddress());

        // The tag holds the bare picture URL, and the image is loaded only when that URL differs
        // from the tag.
        if (iv_avatar.getTag() == null || !iv_avatar.getTag().equals(partyDetailBean.getUserInfo().getImageOrAvatar())) {
            ImageLoader.getInstance().displayImage(partyDetailBean.getUserInfo().getImageOrAvatar()+"@!zz-app-list", iv_avatar,
                    BaseApplication.getInstance().getAvatarDisplayImageOptions());
            iv_avatar.setTag(partyDetailBean.getUserInfo().getImageOrAvatar());
        }
        tv_name.setText(StringUtils.isBlank(partyDetailBean.getUserInfo().getName()) ? "" : partyDetailBean.getUserInfo().getName());
        // Blank position text is shown as an empty string rather than the raw value.
        tv_position.setText(StringUtils.isBlank(partyDetailBean.getUserInfo().getPositionsString()) ? "" : partyDetailBean.getUserInfo().getPositionsString());
        return currentPartyView;
    }

    /**
     * Builds one indicator dot, 12 by 7 dp, white and checked. The row builders recolour the first
     * dot to key1, and onPageSelected resets every dot to white before colouring the current one.
     */
    private CircleView getCircleView() {
        CircleView circleView = new CircleView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.dipToPx(mContext, 12), ScreenUtils.dipToPx(mContext, 7));
        circleView.setLayoutParams(layoutParams);
        circleView.setmBGColor(mContext.getResources().getColor(R.color.white));
        circleView.setIsChecked(true);
        return circleView;
    }
}
