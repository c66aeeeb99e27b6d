/*
 * Stands in for the absent native engine "crux" (a Robolectric shadow, registered in
 * robolectric.properties): crux CruxPlanEditor, a plan being edited. It keeps the plan's action
 * values (name, description, scheduled ...) and its streams, whose intervals and sub-intervals
 * ShadowCruxPlanStreamEditor and ShadowCruxPlanIntervalEditor keep; save writes them to the plan
 * file and load reads them back. Running a plan (explode, graph points, progress) is the engine's
 * and is not stood in for.
 * <p>
 * The plan file is text, one line each: "CODE=value" for an action value, keyed by its
 * CruxPlanActionType code as CruxPlanActionType.fromCodeStr reads keys (the interval's duration
 * and distance are its DURATION_SEC and DISTANCE_M values), with line breaks in a value written
 * as the "\n" escapes that the editor's and CruxPlan's getters turn back into line breaks; a line
 * "stream", "interval" or "sub_interval" starts a stream of the plan, an interval of the last
 * stream or a sub-interval of the last interval.
 */
package com.ralrevio.shadows;

import com.ralrevio.crux.plan.editor.CruxPlanEditor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(CruxPlanEditor.class)
public class ShadowCruxPlanEditor {

    /**
     * A plan, a stream or an interval: its action values by code and the streams, intervals or
     * sub-intervals in it. Its handle is the one the native calls hand out for it.
     */
    static final class Node {
        final long handle = CruxHandles.put(this);
        final Map<Integer, String> actions = new LinkedHashMap<>();
        final List<Node> children = new ArrayList<>();

        Node child(int index) {
            return index >= 0 && index < children.size() ? children.get(index) : null;
        }

        long addChild() {
            Node child = new Node();
            children.add(child);
            return child.handle;
        }

        boolean deleteChild(int index) {
            Node child = child(index);
            if (child == null) return false;
            children.remove(index);
            child.forget();
            return true;
        }

        boolean moveChild(int from, int to) {
            if (child(from) == null || child(to) == null) return false;
            children.add(to, children.remove(from));
            return true;
        }

        void forget() {
            CruxHandles.remove(handle);
            for (Node child : children) child.forget();
        }

        double num(int actionType, double defaultVal) {
            try {
                String value = actions.get(actionType);
                return value != null ? Double.parseDouble(value) : defaultVal;
            } catch (NumberFormatException e) {
                return defaultVal;
            }
        }

        boolean put(int actionType, String value) {
            if (value.isEmpty()) actions.remove(actionType);
            else actions.put(actionType, value);
            return true;
        }
    }

    /** The node of a handle, a blank one (that nothing keeps) for a handle the app never had. */
    static Node node(long cppObj) {
        Node node = CruxHandles.get(cppObj, Node.class);
        return node != null ? node : new Node();
    }

    @RealObject
    private CruxPlanEditor realEditor;

    @Implementation
    protected long create_cpp_obj() {
        return new Node().handle;
    }

    @Implementation
    protected void destroy_cpp_obj(long cppObj) {
        node(cppObj).forget();
    }

    @Implementation
    protected long add_stream(long cppObj) {
        return node(cppObj).addChild();
    }

    @Implementation
    protected boolean delete_stream(long cppObj, int position) {
        return node(cppObj).deleteChild(position);
    }

    @Implementation
    protected boolean move_stream(long cppObj, int fromIndex, int toIndex) {
        return node(cppObj).moveChild(fromIndex, toIndex);
    }

    @Implementation
    protected long get_stream(long cppObj, int position) {
        Node stream = node(cppObj).child(position);
        return stream != null ? stream.handle : 0;
    }

    @Implementation
    protected boolean get_streams(long cppObj, int requestId) {
        for (Node stream : node(cppObj).children) {
            realEditor.putCruxResponseLong(requestId, "get_streams", stream.handle);
        }
        return true;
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
    protected boolean save(long cppObj, String filePath) {
        StringBuilder text = new StringBuilder();
        Node plan = node(cppObj);
        write(text, plan);
        for (Node stream : plan.children) {
            text.append("stream\n");
            for (Node interval : stream.children) {
                text.append("interval\n");
                write(text, interval);
                for (Node subInterval : interval.children) {
                    text.append("sub_interval\n");
                    write(text, subInterval);
                }
            }
        }
        try {
            Files.write(Paths.get(filePath), text.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void write(StringBuilder text, Node node) {
        for (Map.Entry<Integer, String> action : node.actions.entrySet()) {
            text.append(action.getKey()).append('=')
                    .append(action.getValue().replace("\r", "\\r").replace("\n", "\\n")).append('\n');
        }
    }

    @Implementation
    protected boolean load(long cppObj, String filePath) {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(filePath), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return false;
        }
        Node plan = node(cppObj);
        for (Node stream : plan.children) stream.forget();
        plan.children.clear();
        plan.actions.clear();
        Node current = plan;
        for (String line : lines) {
            Node stream = plan.children.isEmpty() ? null : plan.children.get(plan.children.size() - 1);
            Node interval = stream == null || stream.children.isEmpty() ? null : stream.children.get(stream.children.size() - 1);
            int eq = line.indexOf('=');
            if (line.equals("stream")) {
                current = node(plan.addChild());
            } else if (line.equals("interval") && stream != null) {
                current = node(stream.addChild());
            } else if (line.equals("sub_interval") && interval != null) {
                current = node(interval.addChild());
            } else if (eq > 0 && line.substring(0, eq).matches("\\d+")) {
                current.actions.put(Integer.parseInt(line.substring(0, eq)), line.substring(eq + 1));
            } else if (!line.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
