package com.evrovex.puzzle.helper.net.dto;

import android.graphics.RectF;

import com.evrovex.puzzle.model.editor.Layout;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid layouts for one photo count. The reply carries no busCode check in its caller.
 */
public final class LayoutListDto extends BaseDto {
    private List<LayoutInfoDto> list = new ArrayList<>();

    public final List<LayoutInfoDto> getList() {
        return this.list;
    }

    public static final class LayoutInfoDto {
        private String layoutId = "";
        private String thumbImg = "";
        /**
         * The cells as a JSON string: an array of [left, top, right, bottom] in fractions of the
         * canvas, e.g. "[[0,0,0.5,1],[0.5,0,1,1]]" for two side by side.
         */
        private String layoutJson = "";
        private transient List<RectF> cells = new ArrayList<>();
        private transient List<Layout> layoutList;

        public final String getLayoutId() {
            return this.layoutId;
        }

        public final String getThumbImg() {
            return this.thumbImg;
        }

        /**
         * The cells as layout models, made once from the cells; the picker clears their selection.
         */
        public final List<Layout> getLayoutList() {
            if (this.layoutList == null) {
                this.layoutList = new ArrayList<>();
                for (RectF c : this.cells) {
                    this.layoutList.add(new Layout(c.left, c.top, c.right, c.bottom));
                }
            }
            return this.layoutList;
        }

        public final List<RectF> getCells() {
            return this.cells;
        }

        /**
         * Turns layoutJson into cells; malformed JSON throws.
         */
        public final void convertJsonStr() throws JSONException {
            JSONArray array = new JSONArray(this.layoutJson);
            List<RectF> parsed = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONArray c = array.getJSONArray(i);
                parsed.add(new RectF((float) c.getDouble(0), (float) c.getDouble(1), (float) c.getDouble(2), (float) c.getDouble(3)));
            }
            this.cells = parsed;
        }
    }
}
