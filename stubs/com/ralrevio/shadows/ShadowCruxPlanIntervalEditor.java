/*
 * Stands in for the absent native engine "crux" (a Robolectric shadow, registered in
 * robolectric.properties): crux CruxPlanIntervalEditor, one interval (or sub-interval) of a plan
 * that ShadowCruxPlanEditor keeps. It keeps the interval's action values, its duration and
 * distance as its DURATION_SEC and DISTANCE_M values (-1, "not set" to the wrapper, until they are
 * set), and its sub-intervals. The editor's own handle names the interval it was made for;
 * destroying the editor leaves the interval in its stream.
 */
package com.ralrevio.shadows;

import static com.ralrevio.shadows.ShadowCruxPlanEditor.node;

import com.ralrevio.crux.plan.CruxPlanActionType;
import com.ralrevio.crux.plan.editor.CruxPlanIntervalEditor;
import com.ralrevio.shadows.ShadowCruxPlanEditor.Node;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(CruxPlanIntervalEditor.class)
public class ShadowCruxPlanIntervalEditor {

    @RealObject
    private CruxPlanIntervalEditor realEditor;

    @Implementation
    protected long create_cpp_obj(long intervalCppObj) {
        Node interval = CruxHandles.get(intervalCppObj, Node.class);
        return interval != null ? CruxHandles.put(interval) : 0;
    }

    @Implementation
    protected void destroy_cpp_obj(long cppObj) {
        CruxHandles.remove(cppObj);
    }

    @Implementation
    protected boolean set_duration_sec(long cppObj, double durationSec) {
        return node(cppObj).put(CruxPlanActionType.DURATION_SEC, Double.toString(durationSec));
    }

    @Implementation
    protected double get_duration_sec(long cppObj, boolean inflate) {
        return node(cppObj).num(CruxPlanActionType.DURATION_SEC, -1);
    }

    @Implementation
    protected boolean set_distance_m(long cppObj, double distanceM) {
        return node(cppObj).put(CruxPlanActionType.DISTANCE_M, Double.toString(distanceM));
    }

    @Implementation
    protected double get_distance_m(long cppObj, boolean inflate) {
        return node(cppObj).num(CruxPlanActionType.DISTANCE_M, -1);
    }

    @Implementation
    protected boolean set_action_value_num(long cppObj, int actionType, double value) {
        return node(cppObj).put(actionType, Double.toString(value));
    }

    @Implementation
    protected boolean set_action_value_str(long cppObj, int actionType, String value) {
        return node(cppObj).put(actionType, value);
    }

    @Implementation
    protected double get_action_value_num(long cppObj, int actionType, double defaultVal) {
        return node(cppObj).num(actionType, defaultVal);
    }

    @Implementation
    protected String get_action_value_str(long cppObj, int actionType) {
        return node(cppObj).actions.get(actionType);
    }

    @Implementation
    protected long add_new_sub_interval(long cppObj) {
        return node(cppObj).addChild();
    }

    @Implementation
    protected boolean delete_sub_interval(long cppObj, int position) {
        return node(cppObj).deleteChild(position);
    }

    @Implementation
    protected boolean move_sub_interval(long cppObj, int fromIndex, int toIndex) {
        return node(cppObj).moveChild(fromIndex, toIndex);
    }

    @Implementation
    protected long get_sub_interval(long cppObj, int position) {
        Node subInterval = node(cppObj).child(position);
        return subInterval != null ? subInterval.handle : 0;
    }

    @Implementation
    protected int get_sub_interval_count(long cppObj) {
        return node(cppObj).children.size();
    }

    @Implementation
    protected boolean get_sub_intervals(long cppObj, int requestId) {
        for (Node subInterval : node(cppObj).children) {
            realEditor.putCruxResponseLong(requestId, "get_sub_intervals", subInterval.handle);
        }
        return true;
    }
}
