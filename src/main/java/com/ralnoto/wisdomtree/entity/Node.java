/*
 * Holds one node of a checkable tree: a label and id, a parent link, an ordered child list, and
 * flags for checked, expanded and whether a checkbox is shown. add does not set the child's
 * parent, so callers must also call setParent, because getLevel and isParentCollapsed walk the
 * parent links. New nodes start expanded and with a checkbox.
 */
package com.ralnoto.wisdomtree.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 可勾选的树形列表中的一个节点
 */
public class Node {

    private String label;
    private String id;
    private Node parent;
    private final List<Node> children = new ArrayList<Node>();
    private boolean isChecked;
    private boolean isExplaned = true;
    private boolean hasCheckBox = true;
    /** 是否"我的班级"中的节点 */
    private boolean isMy;
    /** 是否第一层（学校或"我的班级"）节点 */
    private boolean isOne;

    public Node(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public void add(Node node) {
        // Duplicates are skipped using equals, which Node leaves as identity.
        if (!children.contains(node))
            children.add(node);
    }

    public void remove(Node node) {
        children.remove(node);
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * 层级：根为0
     */
    public int getLevel() {
        // Counts the steps up to the root: a child of a child of the root is level 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * 勾选或取消时，所有下级一并勾选或取消
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        // Checking cascades downward only; the parent's own state is left unchanged, even when all
        // its children become checked.
        for (Node child : children)
            child.setChecked(isChecked);
    }

    public boolean isExplaned() {
        return isExplaned;
    }

    public void setExplaned(boolean isExplaned) {
        this.isExplaned = isExplaned;
    }

    /**
     * 上级全部展开时才显示
     */
    public boolean isParentCollapsed() {
        if (parent == null)
            return false;
        // True as soon as any ancestor is collapsed, not just the direct parent.
        return !parent.isExplaned() || parent.isParentCollapsed();
    }

    public boolean hasCheckBox() {
        return hasCheckBox;
    }

    public void setCheckBox(boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
    }

    public boolean isMy() {
        return isMy;
    }

    public void setMy(boolean isMy) {
        this.isMy = isMy;
    }

    public boolean isOne() {
        return isOne;
    }

    public void setOne(boolean isOne) {
        this.isOne = isOne;
    }
}
