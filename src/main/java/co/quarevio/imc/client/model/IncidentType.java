/*
 * The two incident kinds, each with its string id and a view resource id.
 */
package co.quarevio.imc.client.model;

import co.quarevio.imc.R;
import co.quarevio.imc.utilities.Utilities;

import java.io.Serializable;

public enum IncidentType implements Serializable {
    SECURITY("1", R.id.security), SAFETY("2", R.id.safety);

    private final String id;
    private final int viewId;

    IncidentType(String id, int viewId) {
        this.id = id;
        this.viewId = viewId;
    }

    /**
     * Only "2" maps to SAFETY; any other string, including null, gives SECURITY.
     */
    public static IncidentType fromId(String id) {
        return IncidentType.SAFETY.id.equals(id) ? IncidentType.SAFETY : IncidentType.SECURITY;
    }

    public int getViewId() {
        return this.viewId;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Built from the constant's name, not from its id.
     */
    public String toString() {
        return Utilities.capitalizeFirstLetter(name());
    }
}
