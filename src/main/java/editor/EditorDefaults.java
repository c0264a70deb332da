/*
 * Holds app-wide editor defaults as static state: a shared language list, a sentinel Size, a
 * mutable session id, the edit actions and the numeric tool ids. Every field is static, so
 * INSTANCE and Session.INSTANCE are only handles, and their getters and setters read and write the
 * same statics.
 */
package editor;

import android.util.Size;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

/**
 * EditorDefaults - 提供编辑器默认配置、常量和枚举
 */
public final class EditorDefaults {
    // 单例实例
    public static final EditorDefaults INSTANCE = new EditorDefaults();

    // 默认语言列表
    public static final ArrayList<String> languages = CollectionsKt.arrayListOf("simp", "en");

    // 表示未设置的尺寸
    public static final Size unsetSize = new Size(Integer.MIN_VALUE, Integer.MIN_VALUE);

    /**
     * Returns the shared sentinel whose width and height are both Integer.MIN_VALUE. Size.equals
     * compares both dimensions, so any Size built from those two values matches it.
     */
    public Size getUnsetSize() {
        return unsetSize;
    }

    /**
     * 会话管理器 - 单例，存储唯一会话ID
     */
    public static final class Session {
        // 单例实例
        public static final Session INSTANCE = new Session();

        // 会话ID，默认为固定UUID
        public static String sessionId = "259b78a0-9641-11ed-99db-55d176167e3f";

        public String getSessionId() {
            return sessionId;
        }

        /**
         * Writes the static field, so the change is seen through every Session reference and by
         * code that reads Session.sessionId directly.
         */
        public void setSessionId(String sessionId) {
            Session.sessionId = sessionId;
        }
    }

    /**
     * 编辑动作枚举
     */
    public enum EditAction {
        /**
         * The declaration order fixes the ordinals; each ToolIds value equals its ordinal plus
         * one, for example FLIP has ordinal 2 and longStitchTool is 3.
         */
        DELETE, // 删除
        EDIT, // 编辑
        FLIP, // 翻转
        SCALE_AND_ROTATION, // 缩放和旋转
        COPY; // 复制


        // 获取所有编辑动作
        public static EditAction[] getAll() {
            // Builds a new array on each call, in declaration order.
            return new EditAction[]{DELETE, EDIT, FLIP, SCALE_AND_ROTATION, COPY};
        }
    }

    /**
     * 工具ID常量类
     */
    public static final class ToolIds {
        /**
         * Its getters forward to the static methods and return the same five ids.
         */
        public static final ToolIdsCompanion Companion = new ToolIdsCompanion();
        // 工具ID定义
        public static final int photoEditTool = 1;
        public static final int layoutPuzzleTool = 2;
        public static final int longStitchTool = 3;
        public static final int movieLinesTool = 4;

        public static int getLayoutPuzzleTool() {
            return layoutPuzzleTool;
        }

        public static int getLongStitchTool() {
            return longStitchTool;
        }

        public static int getMovieLinesTool() {
            return movieLinesTool;
        }

        public static int getPhotoEditTool() {
            return photoEditTool;
        }

        /**
         * templateTool is the highest id; the five ids are distinct and run consecutively from
         * photoEditTool at 1 up to 5.
         */
        public static final int templateTool = 5;
        public static int getTemplateTool() {
            return templateTool;
        }

        public static final class ToolIdsCompanion {
            public final int getLayoutPuzzleTool() {
                return ToolIds.getLayoutPuzzleTool();
            }

            public final int getLongStitchTool() {
                return ToolIds.getLongStitchTool();
            }

            public final int getMovieLinesTool() {
                return ToolIds.getMovieLinesTool();
            }

            public final int getPhotoEditTool() {
                return ToolIds.getPhotoEditTool();
            }

            public final int getTemplateTool() {
                return ToolIds.getTemplateTool();
            }



            public ToolIdsCompanion() {}
        }
    }
}
