/*
 * Wraps a single work id string in a nested data object, the same shape as the save-result holder.
 * Data starts null and setData accepts null, so check it before reading the id.
 */
package com.evrovex.puzzle.helper.net.dto;

import kotlin.jvm.internal.Intrinsics;

public final class WorkUUIDDto extends BaseDto {
    private DataBean data;

    public static final class DataBean {
        private String workId = "";

        public final String getWorkId() {
            return this.workId;
        }

        public final void setWorkId(String workId) {
            Intrinsics.checkNotNullParameter(workId, "<set-?>");
            this.workId = workId;
        }
    }

    public final DataBean getData() {
        return this.data;
    }

    public final void setData(DataBean data) {
        this.data = data;
    }
}
