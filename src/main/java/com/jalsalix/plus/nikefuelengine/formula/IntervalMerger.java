package com.jalsalix.plus.nikefuelengine.formula;

import com.jalsalix.plus.nikefuelengine.SampleMetricsForInterval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Splits a list of possibly overlapping intervals at every start and end time and returns the
 * resulting pieces, each carrying the highest metric values of the intervals that cover it.
 *
 * Example input:
 * Interval1: Start at 0 to 100
 * Interval2: Start at 70 to 120
 *
 * Result:
 * Node 1: start time 0, end time 70
 * Node 2: start time 70, end time 100
 * Node 3: start time 100, end time 120
 *
 */
public final class IntervalMerger {

    private static boolean assertionsDisabled = true;

    // the original list of intervals that came from the previous step in the pipeline
    private SampleMetricsForInterval[] intervals;

    // an ordered list of intervals that represent all the relevant times in the sampled data
    // and cover the entire span between first time and last time
    private List<SampleMetricsForInterval.Builder> builders;


    public IntervalMerger(SampleMetricsForInterval[] intervals, long start, long end) {
        this.intervals = intervals;
        mergeIntervals(intervals, 0, Long.MAX_VALUE);
    }

    /**
     * Creates the ordered list of discrete intervals between all start and end times of the samples.
     */
    private void mergeIntervals(SampleMetricsForInterval[] intervals,
            long start, long end) {
        // Infer a set of continuous discrete intervals for the samples. Every start or end time
        // of a sample marks a discrete time in the set.

        Map<Long, Integer> indicatorMap = new HashMap<Long, Integer>();

        // push in the start and end times to ensure the full coverage of the original time.
        // If the samples do not cover the whole span, the gaps become intervals of their own.
        final int mark1 = 1;
        // The marks are bit flags: 1 for a start time, 2 for an end time, and 3 for a time that is
        // both.
        final int mark2 = 2;
        indicatorMap.put(start, mark1);
        indicatorMap.put(end, mark2);

        for (SampleMetricsForInterval interval : intervals) {
            if (isOutside(start, end, interval)) {
                continue;
            }

            // Marks are ORed, so a time that starts one interval and ends another ends up marked
            // 3.
            Integer marks = indicatorMap.get(interval.startTime);
            if (marks == null) {
                indicatorMap.put(interval.startTime, mark1);
            } else {
                indicatorMap.put(interval.startTime, marks | mark1);
            }

            marks = indicatorMap.get(interval.endTime);
            if (marks == null) {
                indicatorMap.put(interval.endTime, mark2);
            } else {
                indicatorMap.put(interval.endTime, marks | mark2);
            }
        }

        // The map has already merged duplicate times, so the sorted list holds distinct ascending
        // times.
        List<Long> nodeTimes = new ArrayList<Long>(indicatorMap.keySet());
        Collections.sort(nodeTimes);

        // Map all the discrete times to a continuous series of intervals.
        builders = new ArrayList<SampleMetricsForInterval.Builder>();
        long time = nodeTimes.get(0);
        {
            int marks = indicatorMap.get(time);
            // The first time only yields a piece of its own, of zero length, when it is both a
            // start and an end.
            if (marks == mark1 + mark2) {
                builders.add(SampleMetricsForInterval.builder().startTime(time).endTime(time));
            }
        }
        // Every branch adds the piece from the previous time to this one, so the pieces tile the
        // whole range without gaps. With the class example and the range 0..Long.MAX_VALUE, the
        // times are 0, 70, 100, 120 and MAX. That gives four pieces, the last being 120..MAX.
        for (int i = 1; i < nodeTimes.size(); i++) {
            final long nextTime = nodeTimes.get(i);
            final int marks = indicatorMap.get(nextTime);
            if (marks == mark1 + mark2) {
                SampleMetricsForInterval.Builder startNode = SampleMetricsForInterval.builder().startTime(time).endTime(nextTime);
                builders.add(startNode);
            } else if (marks == mark1) {
                // start a partial weight interval
                if (nextTime > time) {
                    SampleMetricsForInterval.Builder startNode = SampleMetricsForInterval.builder().startTime(time).endTime(nextTime);
                    builders.add(startNode);
                }
            } else {
                // end an interval
                if (!assertionsDisabled && marks != mark2) {
                    throw new AssertionError();
                }
                SampleMetricsForInterval.Builder startNode = SampleMetricsForInterval.builder().startTime(time).endTime(nextTime);
                builders.add(startNode);
            }
            time = nextTime;
        }
    }

    /**
     * checks to see if the interval is bad data or its start time or end time is outside of the range of the
     * start and end time.
     */
    private static boolean isOutside(long start, long end, SampleMetricsForInterval interval) {
        // Intervals rejected here add no times in mergeIntervals and no values in
        // getMergedIntervals.
        return SampleValidation.isBadDataPoint(interval) || interval.startTime < start || interval.endTime > end;
    }

    /**
     * Leaves are the builders in order, and a node's index is its builder position. For count 5,
     * leafCountTotal is 8 and depth is 3. lastLeaf = 10 - 8 = 2, so leaves 0 and 1 are paired and
     * leaves 2..4 follow them in nodes[1..3]. Each later layer pairs neighbours until nodes[0] is
     * the root.
     */
    private IntervalNode buildTree(int count) {
        if (count == 1) {
            // This is a special case where the left and right end is the same
            // interval and the final segment tree idea breaks down.
            return new IntervalNode(builders.get(0).getStartTime(), builders.get(0).getEndTime(), null, null, 0);
        }

        // find out how many binary layers there will be in this tree,
        // In this case the leaf nodes represent the set of discrete, smallest, intervals.
        // also find out the count of the last layer, which represents the leaf
        // count total.
        int leafCountTotal = 1;
        int depth = 0;
        {
            int leafCount = count;
            while (leafCountTotal < leafCount) {
                leafCountTotal <<= 1;
                depth++;
            }
        }
        IntervalNode[] nodes = new IntervalNode[leafCountTotal];

        //
        // start by aggregating up all the leaf nodes that can be geometrically aggregated
        //
        int lastLeaf = 0;
        {
            // After pairing, lastLeaf / 2 + (count - lastLeaf) equals leafCountTotal / 2. That is
            // exactly the number of nodes the next layer pairs up.
            lastLeaf = count * 2 - leafCountTotal;
            for (int h = 0; h < lastLeaf; h++) {
                IntervalNode leaf = new IntervalNode(builders.get(h).getStartTime(), builders.get(h).getEndTime(),
                        null, null, h);
                nodes[h] = leaf;
            }

            for (int h = 0; h < lastLeaf / 2; h++) {
                IntervalNode left = nodes[h * 2];
                IntervalNode right = nodes[h * 2 + 1];
                IntervalNode parent = new IntervalNode(left.startTime, right.endTime, left, right, -1);
                nodes[h] = parent;
            }
            // place the remaining leaves right after the paired parents
            for (int h = lastLeaf; h < count; h++) {
                IntervalNode leaf = new IntervalNode(builders.get(h).getStartTime(), builders.get(h).getEndTime(),
                        null, null, h);
                nodes[lastLeaf / 2 + (h - lastLeaf)] = leaf;
            }
        }

        // combine the remaining layers pairwise up to the root

        for (int currentDepth = depth-2; currentDepth >= 0; currentDepth--) {
            int lastNode = 1 << currentDepth;
            for (int h = 0; h < lastNode; h++) {
                IntervalNode left = nodes[h * 2];
                IntervalNode right = nodes[h * 2 + 1];
                IntervalNode parent = new IntervalNode(left.startTime, right.endTime, left, right, -1);
                nodes[h] = parent;
            }
        }
        return nodes[0];
    }

    /**
     * findAll decides what map must be. When it is true, map is a Map from builder to a Set of
     * input indices; otherwise it is a Set of builders. The casts are unchecked, so a mismatched
     * argument fails only when used.
     */
    private <T> void collectMatches(IntervalNode intervalNode, int nodeIndex,
            SampleMetricsForInterval interval, T map, boolean findAll) {
        // Recursively go down the interval tree, travelling down left and right nodes that
        // existing in the provided interval.

        IntervalNode node = intervalNode;
        do {
            // Only leaves lying wholly inside the interval take its values. Internal nodes have
            // index -1 and are skipped.
            if (node.startTime >= interval.startTime
                    && node.endTime <= interval.endTime && node.index >= 0) {
                // this node's time interval is within the interval's time interval.
                SampleMetricsForInterval.Builder alreadyMergedPeer = builders.get(node.index);

                // put the node into the correct collection
                if (findAll) {
                    Map<SampleMetricsForInterval.Builder, Set<Integer>> collection =
                            (Map<SampleMetricsForInterval.Builder, Set<Integer>>) map;
                    Set<Integer> collectionNode = collection.get(alreadyMergedPeer);
                    if (collectionNode == null) {
                        collectionNode = new TreeSet<Integer>();
                        collection.put(alreadyMergedPeer, collectionNode);
                    }
                    collectionNode.add(nodeIndex);
                } else {
                    Set<SampleMetricsForInterval.Builder> collection = (Set<SampleMetricsForInterval.Builder>) map;
                    if (!collection.contains(alreadyMergedPeer)) {
                        collection.add(alreadyMergedPeer);
                    }
                }

                // combine the intervals and keep the highest known values
                if (!Double.isNaN(interval.calorieRate)
                    && interval.calorieRate > alreadyMergedPeer.getCalorieRate()) {
                    alreadyMergedPeer.calorieRate(interval.calorieRate);
                }
                if (!Double.isNaN(interval.grade)
                    && interval.grade > alreadyMergedPeer.getGrade()) {
                    alreadyMergedPeer.grade(interval.grade);
                }
                if (-1 != interval.heartRate
                    && interval.heartRate > alreadyMergedPeer.getHeartRate()) {
                    alreadyMergedPeer.heartRate(interval.heartRate);
                }
                if (!Double.isNaN(interval.mets)
                    && interval.mets > alreadyMergedPeer.getMets()) {
                    alreadyMergedPeer.mets(interval.mets);
                }
                if (!Double.isNaN(interval.speed)
                    && interval.speed > alreadyMergedPeer.getSpeed()) {
                    alreadyMergedPeer.speed(interval.speed);
                }
                if (!Double.isNaN(interval.vo2)
                    && interval.vo2 > alreadyMergedPeer.getVo2()) {
                    alreadyMergedPeer.vo2(interval.vo2);
                }
                if (!Double.isNaN(interval.watts)
                    && interval.watts > alreadyMergedPeer.getWatts()) {
                    alreadyMergedPeer.watts(interval.watts);
                }
            }

            // go "down" the tree as long as there could be an overlap between the node and interval
            if (node.left != null
                && (node.left.startTime <= interval.endTime && node.left.endTime >= interval.startTime)) {
                collectMatches(node.left, nodeIndex, interval, map, findAll);
            }

            // if there are more nodes that "start" after this interval stops, stop
            if (node.right == null
                || (node.right.startTime > interval.endTime || node.right.endTime < interval.startTime)) {
                break;
            }

            node = node.right;
        } while (node != null);
    }

    /**
     * Maps the intervals into a segment tree and returns the discrete intervals that are covered by at least
     * one valid input interval.
     */
    public final SampleMetricsForInterval[] getMergedIntervals() {

        final SampleMetricsForInterval[] nodes;

        int builderCount = builders.size();
        // A TreeSet needs the builders to be mutually comparable, and its ordering sets the order
        // of the returned array.
        Set<SampleMetricsForInterval.Builder> builderSet = new TreeSet<SampleMetricsForInterval.Builder>();

        // build a tree of discrete segments that can be used to quickly slice and combine all the associated interval data
        // representing the same integral period.
        IntervalNode intervalNode;
        // timing markers; their results are not used
        System.currentTimeMillis();
        {
            intervalNode = buildTree(builderCount);
        }
        System.currentTimeMillis();

        // collect the discrete intervals covered by each valid interval
        for(int h = 0; h < intervals.length; h++) {
            // This uses the same filter and range as mergeIntervals, so only intervals that
            // contributed times get matched.
            if(isOutside(0, Long.MAX_VALUE, intervals[h]))
                continue;
            collectMatches(intervalNode, h, intervals[h], builderSet, false);
        }

        System.currentTimeMillis();

        // Only pieces covered by at least one valid interval are returned. Gaps, and the piece
        // running up to Long.MAX_VALUE, are dropped.
        nodes = new SampleMetricsForInterval[builderSet.size()];

        int slot = 0;
        for(SampleMetricsForInterval.Builder builder : builderSet) {
            SampleMetricsForInterval newQueuedInterval = builder.build();
            nodes[slot++] = newQueuedInterval;
        }
        System.currentTimeMillis();
        return nodes;
    }
}
