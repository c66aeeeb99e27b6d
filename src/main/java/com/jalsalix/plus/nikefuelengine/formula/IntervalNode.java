package com.jalsalix.plus.nikefuelengine.formula;

import com.jalsalix.plus.nikefuelengine.SampleMetricsForInterval;

/**
 * A node of the binary segment tree built over the merged intervals.
 */
class IntervalNode extends SampleMetricsForInterval.Builder {

    /**
     * This flag is private and only ever true, so the assertion checks below never run.
     */
    private static boolean assertionsDisabled = true;

    final long startTime;
    final long endTime;

    final IntervalNode left;
    final IntervalNode right;

    // Using -1 to signify that this is an internal node (not a leaf node) and therefore
    // does not correspond to a single individual built piecewise interval.
    final int index;

    public IntervalNode(long startTime, long endTime, IntervalNode left,
            IntervalNode right, int index) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.left = left;
        this.right = right;
        this.index = index;
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTree(sb, 0);
        return sb.toString();
    }


    /**
     * Each call prints a node, recurses into its left child one level deeper, then loops on the
     * right child at that same deeper indent. Both children of a node therefore print at the same
     * depth.
     */
    private void appendTree(StringBuilder sb, int indent) {
        // recurse into the left child and continue with the right one
        IntervalNode node = this;
        while (true) {
            for (int i = 0; i < indent; i++) {
                sb.append("  ");
            }
            if (node.left == null) {
                // The expected shape is that a leaf has no children and an internal node has both.
                if (!assertionsDisabled && node.right != null) {
                    throw new AssertionError();
                }
                sb.append("leaf: " + node.startTime + " to " + node.endTime);
            } else {
                sb.append("node: " + node.startTime + " to " + node.endTime);
            }
            sb.append('\n');

            IntervalNode next = node.left;
            if (next == null) {
                // there are no more children. stop going down the tree.
                break;
            }
            if (!assertionsDisabled && node.right == null) {
                throw new AssertionError();
            }
            indent++;
            next.appendTree(sb, indent);
            node = node.right;
        }
    }
}
