/*
 * Stands in for the absent native engine "crux" (a Robolectric shadow, registered in
 * robolectric.properties): crux CruxPlanStreamEditor, one stream of a plan that
 * ShadowCruxPlanEditor keeps. It adds, lists, moves and deletes the stream's intervals. The
 * editor's own handle (create_cpp_obj) names the stream it was made for; destroying the editor
 * leaves the stream in its plan.
 */
package com.ralrevio.shadows;

import static com.ralrevio.shadows.ShadowCruxPlanEditor.node;

import com.ralrevio.crux.plan.editor.CruxPlanStreamEditor;
import com.ralrevio.shadows.ShadowCruxPlanEditor.Node;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(CruxPlanStreamEditor.class)
public class ShadowCruxPlanStreamEditor {

    @RealObject
    private CruxPlanStreamEditor realEditor;

    @Implementation
    protected long create_cpp_obj(long cCruxObj) {
        Node stream = CruxHandles.get(cCruxObj, Node.class);
        return stream != null ? CruxHandles.put(stream) : 0;
    }

    @Implementation
    protected void destroy_cpp_obj(long cppObj) {
        CruxHandles.remove(cppObj);
    }

    @Implementation
    protected long add_new_interval(long cppObj) {
        return node(cppObj).addChild();
    }

    @Implementation
    protected boolean delete_interval(long cppObj, int index) {
        return node(cppObj).deleteChild(index);
    }

    @Implementation
    protected boolean move_interval(long cppObj, int fromIdx, int toIdx) {
        return node(cppObj).moveChild(fromIdx, toIdx);
    }

    @Implementation
    protected long get_interval(long cppObj, int index) {
        Node interval = node(cppObj).child(index);
        return interval != null ? interval.handle : 0;
    }

    @Implementation
    protected int get_interval_count(long cppObj) {
        return node(cppObj).children.size();
    }

    @Implementation
    protected boolean get_intervals(long cppObj, int requestId) {
        for (Node interval : node(cppObj).children) {
            realEditor.putCruxResponseLong(requestId, "get_intervals", interval.handle);
        }
        return true;
    }
}
