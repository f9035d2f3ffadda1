/*
 * Shows one of two child pages in the R.id.child container and switches between them: "left" holds
 * a LiveAndVirtualListFragment and "right" a LiveReplayFragment. Checking a radio button or
 * tapping one of the two indicator line views adds the chosen child on first use, then shows it
 * and hides the other. Children are shown and hidden, not replaced, so each keeps its state across
 * switches. The indicator lines mirror the visible page. Results delivered to this fragment are
 * routed to the matching child by result code, and page start and end are reported to Baidu
 * StatService.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.baidu.mobstat.StatService;

public class GroupFragment extends BaseFragment implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private FragmentManager manager;
    private View liveLine, rePlayLine;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the stats service can
        // measure time spent on this page.
        StatService.onPageStart(ctx, "首页面-直播"); // 【1】统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(ctx, "首页面-直播"); // 【2】统计页面
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(ctx, R.layout.fragment_group_livecourse, null);
        // The child manager ties the nested list fragments to this fragment's lifecycle, and tag
        // lookups only see fragments added through it.
        manager = getChildFragmentManager();
        liveLine = view.findViewById(R.id.live_line);
        liveLine.setOnClickListener(this);
        rePlayLine = view.findViewById(R.id.rePlay_line);
        rePlayLine.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the hidden indicator's space, so the layout does not
        // shift when the tabs switch.
        liveLine.setVisibility(View.VISIBLE);
        rePlayLine.setVisibility(View.INVISIBLE);
        RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg);
        // The listener is registered before the first button is checked, so that check fires
        // onCheckedChanged and adds the "left" page on first display.
        rg.setOnCheckedChangeListener(this);
        ((RadioButton) rg.getChildAt(0)).setChecked(true);
        return view;
    }

    @Override
    public boolean changeStateListener(boolean isShow) {
        // Adds nothing; returns whatever BaseFragment decides.
        return super.changeStateListener(isShow);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment f;
        // Buttons other than left and right fall to default and change nothing.
        switch (checkedId) {
            case R.id.left://左边-直播
                f = manager.findFragmentByTag("left");
                // Null means this tab was never opened, so its fragment is created and added under
                // its tag; later selections only show it. commitAllowingStateLoss lets the switch
                // happen even after state is saved, at the risk of the change not being restored.
                if (f == null) {
                    manager.beginTransaction()
                            .add(R.id.child, new LiveAndVirtualListFragment(), "left").commitAllowingStateLoss();
                } else {
                    manager.beginTransaction().show(f).commitAllowingStateLoss();
                }
                // The other tab's fragment is hidden only if it exists; if that tab was never
                // opened there is nothing to hide.
                f = manager.findFragmentByTag("right");
                if (f != null)
                    manager.beginTransaction().hide(f).commitAllowingStateLoss();
                liveLine.setVisibility(View.VISIBLE);
                rePlayLine.setVisibility(View.INVISIBLE);
                break;
            case R.id.right:
                f = manager.findFragmentByTag("right");
                if (f == null) {
                    manager.beginTransaction()
                            .add(R.id.child, new LiveReplayFragment(), "right").commitAllowingStateLoss();
                } else {
                    manager.beginTransaction().show(f).commitAllowingStateLoss();
                }
                f = manager.findFragmentByTag("left");
                if (f != null)
                    manager.beginTransaction().hide(f).commitAllowingStateLoss();
                liveLine.setVisibility(View.INVISIBLE);
                rePlayLine.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override//按返回码切换直播/回放标记，并转交给对应的子页面
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 80 marks the replay tab and hands the result to the "right" child; 81 marks
        // the live tab and hands it to "left". Any other code reaches only super.
        if (resultCode == 80) {
            liveLine.setVisibility(View.INVISIBLE);
            rePlayLine.setVisibility(View.VISIBLE);
            System.out.println("requestCode=11="+requestCode);
            Fragment ff = manager.findFragmentByTag("right");
            ff.onActivityResult(requestCode,resultCode,data);
        }else if(resultCode==81){
            liveLine.setVisibility(View.VISIBLE);
            rePlayLine.setVisibility(View.INVISIBLE);
            Fragment ff = manager.findFragmentByTag("left");
            ff.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onClick(View v) {
        Fragment f;
        // Same add, show and hide steps as onCheckedChanged, driven by tapping the indicator
        // lines; the radio group's checked button is left as it was.
        switch (v.getId()) {
            case R.id.live_line://左边-直播
                f = manager.findFragmentByTag("left");
                if (f == null) {
                    manager.beginTransaction()
                            .add(R.id.child, new LiveAndVirtualListFragment(), "left").commitAllowingStateLoss();
                } else {
                    manager.beginTransaction().show(f).commitAllowingStateLoss();
                }
                f = manager.findFragmentByTag("right");
                if (f != null)
                    manager.beginTransaction().hide(f).commitAllowingStateLoss();
                liveLine.setVisibility(View.VISIBLE);
                rePlayLine.setVisibility(View.INVISIBLE);
                break;
            case R.id.rePlay_line:
                f = manager.findFragmentByTag("right");
                if (f == null) {
                    manager.beginTransaction()
                            .add(R.id.child, new LiveReplayFragment(), "right").commitAllowingStateLoss();
                } else {
                    manager.beginTransaction().show(f).commitAllowingStateLoss();
                }
                f = manager.findFragmentByTag("left");
                if (f != null)
                    manager.beginTransaction().hide(f).commitAllowingStateLoss();
                liveLine.setVisibility(View.INVISIBLE);
                rePlayLine.setVisibility(View.VISIBLE);
                break;

        }
    }
}
