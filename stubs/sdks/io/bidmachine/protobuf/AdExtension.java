// Stand-in for the BidMachine SDK class (not the real SDK): only the members this project uses; holds state plainly.
package io.bidmachine.protobuf;

import java.util.ArrayList;
import java.util.List;

public class AdExtension {
    private static AdExtension parseFromResult;
    private RenderingConfiguration renderingConfiguration;
    private byte[] bytes;

    public AdExtension() {
    }

    /** Does no parsing: returns the object a test or example set with setParseFromResult. */
    public static AdExtension parseFrom(byte[] data) {
        return parseFromResult;
    }

    public static void setParseFromResult(AdExtension result) {
        parseFromResult = result;
    }

    public RenderingConfiguration getRenderingConfiguration() {
        return renderingConfiguration;
    }

    public void setRenderingConfiguration(RenderingConfiguration renderingConfiguration) {
        this.renderingConfiguration = renderingConfiguration;
    }

    /**
     * Returns only what setBytes stored, or null if it was never called, not a serialization of
     * this message's fields as a protobuf toByteArray gives. So it need not agree with
     * getRenderingConfiguration, and parseFrom of these bytes gives whatever setParseFromResult
     * last stored, shared by all callers.
     */
    public byte[] toByteArray() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public static class RenderingConfiguration {
        private List<Phase> phasesList = new ArrayList<>();

        public RenderingConfiguration() {
        }

        /**
         * Returns the mutable list itself, unlike a protobuf getter, whose list cannot be changed.
         */
        public List<Phase> getPhasesList() {
            return phasesList;
        }

        public void setPhasesList(List<Phase> phasesList) {
            this.phasesList = phasesList;
        }
    }

    public static class Phase {
        private List<Component> adsList = new ArrayList<>();

        public Phase() {
        }

        public List<Component> getAdsList() {
            return adsList;
        }

        public void setAdsList(List<Component> adsList) {
            this.adsList = adsList;
        }
    }

    public static class Component {
        private String name;
        private String source;

        public Component() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }
}
