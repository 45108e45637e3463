/*
 * Plain data model of a VAST ad: a version and one ad. The ad nests an inline part, holding an
 * impression and a list of creatives, and an ad system, holding a version and a title. Each
 * level's toString calls into its children's toString, so printing the root shows the whole tree.
 */
package com.video.family.ad;

import java.util.List;

public class VastAd {
    private String version;
    private AdBean ad;

    public static class AdBean {
        private String id;
        private String description;
        private InLine inLine;
        private AdSystem adSystem;

        public static class InLine {
            private String impression;
            private Creatives creatives;

            public static class Creatives {
                /**
                 * Creatives are held as untyped objects, so the printed list shows whatever each
                 * element's own toString returns.
                 */
                private List<Object> creativeList;

                @Override
                public String toString() {
                    return "Creatives{" +
                            "creativeList=" + creativeList +
                            '}';
                }
            }

            @Override
            public String toString() {
                return "InLine{" +
                        "impression='" + impression + '\'' +
                        ", creatives=" + creatives +
                        '}';
            }

        }

        public static class AdSystem {
            private String version;
            private String adTitle;

            @Override
            public String toString() {
                return "AdSystem{" +
                        "version='" + version + '\'' +
                        ", adTitle='" + adTitle + '\'' +
                        '}';
            }
        }

        @Override
        public String toString() {
            // Prints adSystem before description and inLine, which is not the order in which the
            // fields are declared.
            return "AdBean{" +
                    "id='" + id + '\'' +
                    ", adSystem=" + adSystem +
                    ", description='" + description + '\'' +
                    ", inLine=" + inLine +
                    '}';
        }
    }

    @Override
    public String toString() {
        // The root version is labelled VASTVersion in the printed text.
        return "VAST{" +
                "VASTVersion='" + version + '\'' +
                ", ad=" + ad +
                '}';
    }
}
