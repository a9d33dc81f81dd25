package com.obvitor.csim;

/**
 * This module defines the basic properties common to all types of recorders.
 * <p>When you use this module, you have to specify the following things:
 * <ol>
 * <li>a stat-keeper registry to which this recorder is to be added to,
 * <li>a human readable name for this recorder,
 * <li>a reference to the simulation model in which this recorder is to exist.
 * </ol>
 *
 * @see StatKeeper
 *
 */

public abstract class AbstractStatKeeper implements StatKeeper {
    private final Model m_model;
    private final int m_id;
    private final String m_name;

    /**
     * Creates a record-keeper module with the given <em>group</em>
     * name, human-readable <em>name</em> and an owning <em>model</em>.
     * The identity is assigned by the model's registry.
     */
    protected AbstractStatKeeper(String group, String aName, Model aModel) {
        // aModel must not be null, because the next step dereferences it.
        m_name = aName;
        m_model = aModel;
        // The identity is whatever the registry's add returns for this group. This object is
        // handed out before any subclass constructor body runs.
        m_id = m_model.registry().add(group, this);
    }

    public int identity() {
        return m_id;
    }

    public Model model() {
        return m_model;
    }

    public String name() {
        return m_name;
    }

    public boolean reportEnabled() {
        return true;
    }

}
