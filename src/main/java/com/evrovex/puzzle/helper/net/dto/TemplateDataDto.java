/*
 * Wraps one template record, holding an id, a content string and an int compress flag, under a
 * data object that starts null and can be set to null.
 */
package com.evrovex.puzzle.helper.net.dto;

import kotlin.jvm.internal.Intrinsics;

public final class TemplateDataDto extends BaseDto {
    private TemplateData data;

    public static final class TemplateData {
        /**
         * Raw int defaulting to 0; content is returned exactly as stored whatever this flag holds.
         */
        private int compressFlag;
        private String content = "";
        private String templateId = "";

        public final int getCompressFlag() {
            return this.compressFlag;
        }

        public final String getContent() {
            return this.content;
        }

        public final String getTemplateId() {
            return this.templateId;
        }

        public final void setCompressFlag(int compressFlag) {
            this.compressFlag = compressFlag;
        }

        public final void setContent(String content) {
            Intrinsics.checkNotNullParameter(content, "<set-?>");
            this.content = content;
        }

        public final void setTemplateId(String templateId) {
            Intrinsics.checkNotNullParameter(templateId, "<set-?>");
            this.templateId = templateId;
        }
    }

    public final TemplateData getData() {
        return this.data;
    }

    public final void setData(TemplateData data) {
        this.data = data;
    }
}
