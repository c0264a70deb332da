/*
 * Groups a pair of header strings, an upload URL string and an image URL string under a nested
 * data object. The outer data and the headers object start null and their setters accept null,
 * while each string starts empty and its setter throws on null. A reader must therefore null-check
 * two levels before reaching a header value.
 */
package com.evrovex.puzzle.helper.net.dto;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class SignatureDto extends BaseDto {
    private DataBean data;

    public static final class DataBean {
        private HeadersBean headers;
        private String imgUrl = "";
        private String uploadUrl = "";

        public static final class HeadersBean {
            /**
             * Gson reads and writes this field under the JSON key Content-Type, which cannot be a
             * Java identifier because of the hyphen; without the annotation the key would be
             * contentType.
             */
            @SerializedName("Content-Type")
            private String contentType = "";
            /**
             * Maps the capitalized JSON key Host onto the lower-case field; Gson matches keys
             * case-sensitively by default, so without this the field would keep its empty initial
             * value.
             */
            @SerializedName("Host")
            private String host = "";

            public final String getContentType() {
                return this.contentType;
            }

            public final String getHost() {
                return this.host;
            }

            public final void setContentType(String contentType) {
                Intrinsics.checkNotNullParameter(contentType, "<set-?>");
                this.contentType = contentType;
            }

            public final void setHost(String host) {
                Intrinsics.checkNotNullParameter(host, "<set-?>");
                this.host = host;
            }
        }

        public final HeadersBean getHeaders() {
            return this.headers;
        }

        public final String getImgUrl() {
            return this.imgUrl;
        }

        public final String getUploadUrl() {
            return this.uploadUrl;
        }

        public final void setHeaders(HeadersBean headers) {
            this.headers = headers;
        }

        public final void setImgUrl(String imgUrl) {
            Intrinsics.checkNotNullParameter(imgUrl, "<set-?>");
            this.imgUrl = imgUrl;
        }

        public final void setUploadUrl(String uploadUrl) {
            Intrinsics.checkNotNullParameter(uploadUrl, "<set-?>");
            this.uploadUrl = uploadUrl;
        }
    }

    public final DataBean getData() {
        return this.data;
    }

    public final void setData(DataBean data) {
        this.data = data;
    }
}
