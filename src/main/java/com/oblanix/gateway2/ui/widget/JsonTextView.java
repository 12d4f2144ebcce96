/*
 * Renders a JSON document as indented, pretty-printed text drawn directly on a Canvas. setJson
 * parses the string with Gson into a tree of object, array and primitive nodes and forces a new
 * measure. onMeasure then runs a single layout pass that stores each node's start and end
 * Position, as an x in pixels and a line index, and sizes the view from the line count and the
 * widest node. onDraw only replays those stored positions. All nodes share one DrawConfig built
 * from XML attributes, and layout must run before draw, countLines or maxWidth give meaningful
 * results.
 */
package com.oblanix.gateway2.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonTextView extends View {
    /**
     * Cached size from the last layout pass; both stay 0 until a JSON tree is laid out, so an
     * empty view measures 0 by 0.
     */
    int measuredWidth  = 0;
    int measuredHeight = 0;
    /**
     * Set once the tree has been laid out and cleared by setJson, so later measure passes reuse
     * the cached size instead of walking the tree again.
     */
    private boolean measured = false;
    DrawConfig style;

    /**
     * Null until setJson succeeds with a top-level object or array.
     */
    private JsonNode root;

    public JsonTextView(Context context) {
        super(context);
        initStyle(null);

    }

    public JsonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(attrs);
    }

    public JsonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public JsonTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStyle(attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void initStyle(AttributeSet paramAttributeSet) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The key and value paints are the same object as the text paint unless their own colour
        // attribute is present. In that case each becomes a copy made after the text size is set
        // but before the base colour is, so it keeps its own colour.
        Paint keyPaint = textPaint;
        Paint valuePaint = textPaint;
        boolean showQuotes = true;
        boolean quoteKeys = false;
        float textSize = 20f;
        if (paramAttributeSet != null) {
            TypedArray typedArray =
                    getContext().obtainStyledAttributes(paramAttributeSet, com.oblanix.gateway2.R.styleable.JsonTextView);
            // Attribute indices within the JsonTextView styleable.
            textSize = typedArray.getDimension(5, 20f);
            textPaint.setTextSize(textSize);
            if (typedArray.hasValue(2)) {
                keyPaint = new Paint(textPaint);
                keyPaint.setColor(typedArray.getColor(2, 0x0));
            }

            if (typedArray.hasValue(3)) {
                valuePaint = new Paint(textPaint);
                valuePaint.setColor(typedArray.getColor(3, 0x0));
            }

            showQuotes = typedArray.getBoolean(1, true);
            quoteKeys = typedArray.getBoolean(0, false);
            int textColor = typedArray.getColor(4, 0xFF000000);
            textPaint.setColor(textColor);

            typedArray.recycle();
        } else {
            // Without attributes all three paints are one black 20 px paint, and keys are left
            // unquoted.
            textPaint.setColor(0xFF000000);
            textPaint.setTextSize(20f);
            showQuotes = true;
        }

        // The text size also serves as the indent width, and the line height is 1.2 times it: at
        // the default 20 px, each nesting level shifts 20 px right and each line is 24 px tall.
        style = new DrawConfig(showQuotes, quoteKeys, textPaint, keyPaint, valuePaint, textSize, (float) (textSize * 1.2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (root != null && !measured) {
            Position startPos = new Position(0, 1);
            root.layout(startPos, 0, style);
            // Example: {"a":1,"b":[2,3]} counts 2 brace lines, 1 line for a and 2 elements plus 1
            // for b, so 6 lines, or 144 px at 24 px per line.
            measuredHeight = Math.round(root.countLines() * style.getLineHeight());
            // The width never falls below the size the parent offers and grows past it when the
            // widest laid-out node reaches further.
            measuredWidth = Math.max(MeasureSpec.getSize(widthMeasureSpec), Math.round(root.maxWidth()));
            measured = true;
        }
        // This runs on every pass, including those that skip layout, so the cached size is always
        // the one reported.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (root != null) {
            // Drawing uses only the positions stored by layout, so it depends on onMeasure having
            // run after the last setJson.
            root.draw(canvas, style);
        }
    }

    /**
     * A top-level primitive or null leaves the previous tree in place, and a syntax error shows a
     * short toast and also keeps the previous tree. In every case the measured flag is cleared, so
     * the next measure pass lays out whatever root now holds.
     */
    public void setJson(String jsonStr) {
        JsonParser parser = new JsonParser();
        try {
            JsonElement e = parser.parse(jsonStr);
            if (e instanceof JsonArray) {
                root = new JsonArrayNode((JsonArray) e);
            } else if (e instanceof JsonObject) {
                root = new JsonObjectNode((JsonObject) e);
            }
        } catch (JsonSyntaxException ex) {
            Toast.makeText(getContext(), "不是Json格式", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
        measured = false;
        requestLayout();
        invalidate();
    }

    /**
     * Each subclass's layout fills start and end, and draw, countLines and maxWidth read those
     * fields, so they are only valid after layout.
     */
    private static abstract class JsonNode {
        public Position start = new Position(0, 0);
        public Position end = new Position(0, 0);

        public abstract void layout(Position pos, int nestDepth, DrawConfig config);

        public abstract void draw(Canvas c, DrawConfig config);

        public abstract int countLines();

        public abstract float maxWidth();
    }

    private static class JsonObjectNode extends JsonNode {
        /**
         * The LinkedHashSet keeps the members in the order Gson returns them, which is the order
         * in which they are drawn.
         */
        public LinkedHashSet<Map.Entry<String, JsonNode>> entries = new LinkedHashSet<>();

        public JsonObjectNode(JsonObject elementObj) {
            Set<Map.Entry<String, JsonElement>> elems = elementObj.entrySet();
            for (Map.Entry<String, JsonElement> elem : elems) {
                JsonElement value = elem.getValue();
                JsonNode node = null;

                if (value instanceof JsonObject) {
                    node = new JsonObjectNode((JsonObject) value);
                } else if (value instanceof JsonArray) {
                    node = new JsonArrayNode((JsonArray) value);
                } else if (value instanceof JsonPrimitive) {
                    node = new JsonPrimitiveNode((JsonPrimitive) value);
                } else if (value instanceof JsonNull) {
                    JsonPrimitiveNode nullNode = new JsonPrimitiveNode(new JsonPrimitive("null"));
                    nullNode.quoted = false;
                    node = nullNode;
                }

                if (node != null) {
                    entries.add(new AbstractMap.SimpleEntry<>(elem.getKey(), node));
                }
            }
        }

        @Override
        public void layout(Position pos, int nestDepth, DrawConfig config) {
            start.copyFrom(pos);

            // The opening brace stays on pos's line, and each member starts on the line after the
            // previous member's last line, so a nested value takes as many lines as it needs.
            int nextLine = pos.line + 1;

            for (Map.Entry<String, JsonNode> entry : entries) {
                JsonNode value = entry.getValue();
                String key = quoteKey(entry.getKey(), config);

                // Example: at depth 0 with a 20 px indent, key "id" puts its value at x = 20 +
                // width("id: "); draw subtracts that width again to place the key at x = 20.
                float xSpace = (nestDepth + 1) * config.getIndentWidth();
                xSpace += config.getTextPaint().measureText(key + ": ");

                Position p = new Position(xSpace, nextLine);
                value.layout(p, nestDepth + 1, config);
                nextLine = value.end.line + 1;
            }

            // The closing brace gets its own line after the last member, and its right edge is one
            // brace-width past this object's indent, so draw places it at nestDepth times the
            // indent.
            end.set(nestDepth * config.getIndentWidth() + config.getTextPaint().measureText("}"), nextLine);
        }

        @Override
        public void draw(Canvas c, DrawConfig config) {
            c.drawText("{", start.xPos, start.toPixelY(config), config.getTextPaint());
            for (Map.Entry<String, JsonNode> entry : entries) {
                String key = entry.getKey();
                JsonNode value = entry.getValue();

                key = quoteKey(key, config);
                // Keys are placed relative to their value's start, so they need no stored position
                // of their own.
                c.drawText(key, value.start.xPos - config.getKeyPaint().measureText(key + ": "),
                        value.start.toPixelY(config), config.getKeyPaint());

                c.drawText(": ", value.start.xPos - config.getKeyPaint().measureText(": "),
                        value.start.toPixelY(config), config.getTextPaint());

                value.draw(c, config);
            }
            c.drawText("}", end.xPos - config.getTextPaint().measureText("}"), end.toPixelY(config),
                    config.getTextPaint());
        }

        public String quoteKey(String key, DrawConfig config) {
            if (!config.isQuoteKeys()) {
                return key;
            } else {
                return "\"" + key + "\"";
            }
        }

        @Override
        public int countLines() {
            int lines = 0;

            for (Map.Entry<String, JsonNode> entry : entries) {
                lines += entry.getValue().countLines();
            }

            // The two extra lines are for the opening and closing braces, so an empty object takes
            // 2 lines.
            return lines + 2;
        }

        @Override
        public float maxWidth() {
            float maxWidth = Math.max(start.xPos, end.xPos);

            for (Map.Entry<String, JsonNode> entry : entries) {
                maxWidth = Math.max(maxWidth, entry.getValue().maxWidth());
            }

            return maxWidth;
        }
    }

    private static class JsonArrayNode extends JsonNode {
        public List<JsonNode> children = new ArrayList<>();

        public JsonArrayNode(JsonArray array) {
            int length = array.size();
            for (int i = 0; i < length; i++) {
                JsonElement elem = array.get(i);

                JsonNode node = null;
                if (elem instanceof JsonObject) {
                    node = new JsonObjectNode((JsonObject) elem);
                } else if (elem instanceof JsonArray) {
                    node = new JsonArrayNode((JsonArray) elem);
                } else if (elem instanceof JsonPrimitive) {
                    node = new JsonPrimitiveNode((JsonPrimitive) elem);
                } else if (elem instanceof JsonNull) {
                    JsonPrimitiveNode nullNode = new JsonPrimitiveNode(new JsonPrimitive("null"));
                    nullNode.quoted = false;
                    node = nullNode;
                }

                if (node != null) {
                    children.add(node);
                }
            }
        }

        @Override
        public void layout(Position pos, int nestDepth, DrawConfig config) {
            start.copyFrom(pos);

            // An empty array is drawn as [] on its start line, which is the single line countLines
            // reports for it.
            if (children.size() > 0) {

                int nextLine = pos.line + 1;
                for (JsonNode child : children) {
                    Position p = new Position((nestDepth + 1) * config.getIndentWidth(), nextLine);
                    child.layout(p, nestDepth + 1, config);
                    nextLine = child.end.line + 1;
                }

                // The closing bracket follows the last element on that element's last line rather
                // than taking a line of its own.
                Position last = children.get(children.size() - 1).end;
                end.set(last.xPos + config.getTextPaint().measureText("]"), last.line);
            } else {
                end.set(pos.xPos + config.getTextPaint().measureText("[]"), pos.line);
            }
        }

        @Override
        public void draw(Canvas c, DrawConfig config) {
            c.drawText("[", start.xPos, start.toPixelY(config), config.getTextPaint());

            for (JsonNode child : children) {
                child.draw(c, config);

                // This compares references with the last child; every child is a separate node
                // object, so only the final element is drawn without a trailing comma.
                if (child != children.get(children.size() - 1)) {
                    c.drawText(",", child.end.xPos, child.end.toPixelY(config), config.getTextPaint());
                }
            }
            c.drawText("]", end.xPos - config.getTextPaint().measureText("]"), end.toPixelY(config),
                    config.getTextPaint());
        }

        @Override
        public int countLines() {
            int lines = 0;

            for (JsonNode child : children) {
                lines += child.countLines();
            }
            // The one extra line is for the opening bracket, since the closing bracket shares the
            // last element's line.
            return lines + 1;
        }

        @Override
        public float maxWidth() {
            float maxWidth = Math.max(start.xPos, end.xPos);

            for (JsonNode c : children) {
                maxWidth = Math.max(maxWidth, c.maxWidth());
            }

            return maxWidth;
        }
    }

    private static class JsonPrimitiveNode extends JsonNode {
        public String text;
        public boolean quoted;

        public JsonPrimitiveNode(JsonPrimitive primitive) {
            text = primitive.getAsString();
            // Only string primitives are marked as quoted; numbers and booleans show exactly as
            // getAsString returns them.
            quoted = primitive.isString();
        }

        @Override
        public void layout(Position pos, int nestDepth, DrawConfig config) {
            start.copyFrom(pos);
            end.set(pos.xPos + config.getTextPaint().measureText(getDisplayText(config)), pos.line);
        }

        public String getDisplayText(DrawConfig config) {
            String displayText = text;
            // Quotes are added only when showQuotes is on and the value was a JSON string: "ok"
            // shows with quotes, but 42 and null do not.
            if (config.isShowQuotes() && quoted) {
                displayText = "\"" + text + "\"";
            }
            return displayText;
        }

        @Override
        public void draw(Canvas c, DrawConfig config) {
            c.drawText(getDisplayText(config), start.xPos, start.toPixelY(config), config.getValuePaint());
        }

        @Override
        public int countLines() {
            return 1;
        }

        @Override
        public float maxWidth() {
            // end.xPos already includes the start offset, so this value is the node's right edge
            // in view coordinates.
            return end.xPos;
        }
    }

    /**
     * xPos is a pixel offset from the view's left edge, and line is a row index that toPixelY
     * turns into a baseline y.
     */
    public static class Position {
        public float xPos;

        public int line;

        public Position(float xPos, int line) {
            this.xPos = xPos;
            this.line = line;
        }

        public void copyFrom(Position p) {
            xPos = p.xPos;
            line = p.line;
        }

        public void set(float xPos, int line) {
            this.xPos = xPos;
            this.line = line;
        }

        public float toPixelY(DrawConfig config) {
            return line * config.getLineHeight();
        }
    }

    /**
     * One instance is shared by every node during layout and draw; indentWidth and lineHeight are
     * in pixels.
     */
    private static class DrawConfig {
        private boolean showQuotes = false;
        private boolean quoteKeys = false;
        private Paint textPaint;
        private Paint keyPaint;
        private Paint valuePaint;
        private float indentWidth;
        private float lineHeight;

        public DrawConfig(boolean showQuotes, boolean quoteKeys, Paint textPaint, Paint keyPaint, Paint valuePaint,
                          float indentWidth, float lineHeight) {
            this.showQuotes = showQuotes;
            this.quoteKeys = quoteKeys;
            this.textPaint = textPaint;
            this.keyPaint = keyPaint;
            this.valuePaint = valuePaint;
            this.indentWidth = indentWidth;
            this.lineHeight = lineHeight;
        }

        public float getIndentWidth() {
            return indentWidth;
        }

        public float getLineHeight() {
            return lineHeight;
        }

        public Paint getTextPaint() {
            return textPaint;
        }

        public Paint getKeyPaint() {
            return keyPaint;
        }

        public Paint getValuePaint() {
            return valuePaint;
        }

        public boolean isShowQuotes() {
            return showQuotes;
        }

        public boolean isQuoteKeys() {
            return quoteKeys;
        }
    }
}
