/*
 * Shows a checkable Node tree as a flat, indented list. The constructor flattens the tree once, in
 * preorder, into allNodes. nodes holds only those nodes whose ancestors are all expanded, and
 * every change to expansion recomputes it from allNodes before redrawing. Check state lives in the
 * Node objects, so getSeletedNodes scans all of them, shown or hidden.
 */
package com.ralnoto.wisdomtree.course.forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级筛选树：显示展开的节点，可展开/收起和勾选
 */
public class NEWBBSSelectListAdapter extends BaseAdapter {
	private LayoutInflater li;
	private Context context;
	/** 树中全部节点，先序排列 */
	private List<Node> allNodes = new ArrayList<Node>();
	/** 当前显示的节点 */
	private List<Node> nodes = new ArrayList<Node>();

	public NEWBBSSelectListAdapter(Context context, Node root) {
		this.context = context;
		li = LayoutInflater.from(context);
		// Nodes added to the tree after construction are not picked up, since allNodes is filled
		// only here.
		addNode(root);
		filterNode();
	}

	private void addNode(Node node) {
		allNodes.add(node);
		for (Node child : node.getChildren()) {
			addNode(child);
		}
	}

	/**
	 * 只留下上级全部展开的节点
	 */
	private void filterNode() {
		nodes.clear();
		for (Node n : allNodes) {
			if (!n.isParentCollapsed()) {
				nodes.add(n);
			}
		}
	}

	/**
	 * 展开到指定层级，更深的节点收起
	 */
	public void setExpandLevel(int level) {
		for (Node n : allNodes) {
			// Example: level 1 expands only the root (level 0), so the root and its direct
			// children show.
			n.setExplaned(n.getLevel() < level);
		}
		filterNode();
		notifyDataSetChanged();
	}

	/**
	 * 展开或收起一个节点
	 */
	public void ExpandOrCollapse(int position) {
		// position indexes the visible list, not allNodes; leaves have nothing to toggle.
		Node n = nodes.get(position);
		if (n != null && !n.isLeaf()) {
			n.setExplaned(!n.isExplaned());
			filterNode();
			notifyDataSetChanged();
		}
	}

	/**
	 * 所有勾选的节点
	 */
	public List<Node> getSeletedNodes() {
		List<Node> checked = new ArrayList<Node>();
		for (Node n : allNodes) {
			if (n.isChecked()) {
				checked.add(n);
			}
		}
		// The result is in preorder and includes checked parents as well as their children.
		return checked;
	}

	@Override
	public int getCount() {
		return nodes.size();
	}

	@Override
	public Object getItem(int position) {
		return nodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Node n = nodes.get(position);
		if (view == null) {
			view = li.inflate(R.layout.forum_select_item, null);
		}
		ImageView icon = (ImageView) view.findViewById(R.id.select_icon);
		TextView label = (TextView) view.findViewById(R.id.select_label);
		CheckBox cb = (CheckBox) view.findViewById(R.id.select_check);
		// 勾选框不抢焦点，行点击仍可展开/收起
		cb.setFocusable(false);
		// 按层级缩进
		int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
		// Indents 20dp per level; level 2 at density 2 is 2 × 40 = 80 px.
		view.setPadding(pad * n.getLevel(), 0, 0, 0);
		label.setText(n.getLabel());
		if (n.isLeaf()) {
			icon.setVisibility(View.INVISIBLE);
		} else {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(n.isExplaned() ? R.drawable.note_expand : R.drawable.note_collapse);
		}
		if (n.hasCheckBox()) {
			cb.setVisibility(View.VISIBLE);
			cb.setChecked(n.isChecked());
			// The listener is set on every bind because rows are recycled and n changes with
			// position.
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					n.setChecked(((CheckBox) v).isChecked());
					// setChecked also changes the descendants, so all visible rows are redrawn.
					notifyDataSetChanged();
				}
			});
		} else {
			cb.setVisibility(View.GONE);
		}
		return view;
	}
}
