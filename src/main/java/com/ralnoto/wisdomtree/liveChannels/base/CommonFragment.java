/*
 * Abstract base fragment that wires a presenter, EventBus registration and a message callback into
 * the fragment lifecycle. onCreate builds the presenter with createPresent, attaches this fragment
 * and initializes the presenter, then registers on the default EventBus when isBindEventBusHere
 * returns true, and fills the category map. The view is then built in initView, wired in
 * initViewsAndEvents and loaded in initData, in that lifecycle order. onDestroy detaches the
 * presenter and unregisters. handleMessage hands each message to the OnResponse given to
 * setOnResponse, and change reads cached hot-recommendation groups.
 */
package com.ralnoto.wisdomtree.liveChannels.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.liveChannels.bean.BannnerBean;
import com.ralnoto.wisdomtree.liveChannels.bean.HotBean;
import com.ralnoto.wisdomtree.liveChannels.bean.HotRecommendBean;
import com.ralnoto.wisdomtree.liveChannels.utils.EventCenter;
import com.ralnoto.wisdomtree.liveChannels.utils.LiveJumpUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.LogUtil;
import com.ralnoto.wisdomtree.scan.ACache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class CommonFragment<V, T extends BasePresenter<V>> extends BaseFragment {
    protected T mPresent;
    protected View view;
    public ACache cache;
    public Context context;
    public Activity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        activity = getActivity();
        cache = ACache.get(context, true);
        mPresent = createPresent();
        // The cast is unchecked because of erasure, so a subclass must itself implement V.
        mPresent.attachView((V) this);
        mPresent.initialize();
        // isBindEventBusHere must return the same value here and in onDestroy, or registration and
        // unregistration fall out of step.
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }

        liveJumpUtil = new LiveJumpUtil(context);
        // The map is cleared first, so it holds exactly these four entries after each onCreate.
        maps.clear();
        maps.put("洞见", "凝练思想");
        maps.put("踮课", "重回课堂");
        maps.put("读书", "悟良知");
        maps.put("倾听", "分享情怀");
    }

    public LiveJumpUtil liveJumpUtil;

    @Override
    @Nullable
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored so that genericFindViewById can search it later.
        view = initView(inflater, container);
        return view;
    }

    @Override
    @Nullable
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewsAndEvents();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so initData can rely on the views set up in
        // initViewsAndEvents.
        initData(savedInstanceState);
    }


    protected abstract View initView(LayoutInflater inflater, @Nullable ViewGroup container);

    protected abstract void initViewsAndEvents();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract T createPresent();

    protected abstract boolean isBindEventBusHere();

    /**
     * Subclasses receive EventCenter posts here while registered.
     */
    @Subscribe
    public abstract void onEventMainThread(EventCenter eventCenter);

    /**
     * Works only after onCreateView has stored view. The result type is inferred at the call site,
     * so asking for the wrong type fails there with ClassCastException.
     */
    protected <T extends View> T genericFindViewById(int id) {
        return view.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mPresent is set in onCreate, so it is non-null here unless createPresent returned null.
        mPresent.deleteAttach();

        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected void startActivity(Class<?> mClass) {
        Intent intent = new Intent(getActivity(), mClass);
        startActivity(intent);
    }

    /**
     * Each overload builds an explicit Intent for mClass from the host activity. These two add one
     * extra under keys.
     */
    protected void startActivity(Class<?> mClass, String keys, int value) {
        Intent intent = new Intent(getActivity(), mClass);
        intent.putExtra(keys, value);
        startActivity(intent);
    }

    protected void startActivity(Class<?> mClass, String keys, String value) {
        Intent intent = new Intent(getActivity(), mClass);
        intent.putExtra(keys, value);
        startActivity(intent);
    }

    @Override
    public void showToast(String tip) {
        Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Initialized at declaration, so it already exists when onCreate clears and fills it.
     */
    public HashMap<String, String> maps = new HashMap<>();

    @Override
    public boolean handleMessage(Message msg) {
        // Calls onResponse.success(arg1, obj text, what), so OnResponse's id parameter receives
        // what, and a null obj becomes an empty string. setOnResponse must be called before the
        // first non-null message arrives, because onResponse is used without a null check. The
        // base handleMessage still runs afterwards, and its result is returned.
        if (msg != null) {
            int messageWhat = msg.what;
            int messageArg1 = msg.arg1;
            Object messageObj = msg.obj;
            if (messageObj != null) {
                String messageObjStr = messageObj.toString();
                onResponse.success(messageArg1, messageObjStr, messageWhat);
            } else {
                onResponse.success(messageArg1, "", messageWhat);
            }
        } else {
            LogUtil.e("CommonFragment","Message为空");
        }
        return super.handleMessage(msg);
    }

    private OnResponse onResponse;

    public void setOnResponse(OnResponse onResponse) {
        this.onResponse = onResponse;
    }

    /**
     * banner 默认轮播个数
     */
    public int DEFAULT_BANNER_SIZE = 3; // 默认的Banner张数
    /**
     * banner 当前索引
     */
    public int mBannerPosition = 0;
    public List<BannnerBean> bannerlists = new ArrayList<>();
    public boolean mIsUserTouched = false;

    /**
     * Recreates the cache only when it is null; onCreate normally sets it first.
     */
    public ACache getCache() {
        if (this.cache == null) {
            this.cache = ACache.get(context, true);
            return cache;
        } else {
            return cache;
        }
    }

    public final int FAKE_BANNER_SIZE = 100000; // banner的最大循环

    /**
     * Ids 1, 2 and 3 read the cache keys "hotRecommendBean", "hotRecommendBean1" and
     * "hotRecommendBean2"; for example, change(2) returns the hot list of the second key. Returns
     * null for any other id, for a missing entry, or for a null or empty list.
     */
    public List<HotRecommendBean> change(int id) {
        List<HotRecommendBean> mData = null;
        if (id == 1) {
            HotBean hotRecommendBeanResponse = (HotBean) getCache().getAsObject("hotRecommendBean");
            if (null != hotRecommendBeanResponse) {
                if (null != hotRecommendBeanResponse.hot) {
                    if (hotRecommendBeanResponse.hot.size() > 0) {
                        LogUtil.e("第一组");
                        mData = hotRecommendBeanResponse.hot;
                    }
                }
            }
        } else if (id == 2) {
            HotBean hotRecommendBeanResponse = (HotBean) getCache().getAsObject("hotRecommendBean1");
            if (null != hotRecommendBeanResponse) {
                if (null != hotRecommendBeanResponse.hot) {
                    if (hotRecommendBeanResponse.hot.size() > 0) {
                        LogUtil.e("第二组");
                        mData = hotRecommendBeanResponse.hot;
                    }
                }
            }
        } else if (id == 3) {
            HotBean hotRecommendBeanResponse = (HotBean) getCache().getAsObject("hotRecommendBean2");
            if (null != hotRecommendBeanResponse) {
                if (null != hotRecommendBeanResponse.hot) {
                    if (hotRecommendBeanResponse.hot.size() > 0) {
                        LogUtil.e("第三组");
                        mData = hotRecommendBeanResponse.hot;
                    }
                }
            }
        }
        return mData;
    }
}
