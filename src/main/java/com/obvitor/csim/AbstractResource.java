package com.obvitor.csim;

/**
 * This module defines the basic properties common to all types of resources.
 * <p>When you use this module, you have to specify the following things:
 * <ol>
 * <li>a stat-keeper registry to which this resource is to be added to,
 * <li>a human readable name for this resource,
 * <li>a reference to the simulation model in which this resource is to exist.
 * </ol>
 *
 * @see Resource
 *
 */
public abstract class AbstractResource implements Resource {
    /** The simulation model where this resource exists */
    private final Model m_model;

    /** The numeric identifier of this resource */
    private int m_id;

    /**
     * The verbose name of this resource
     */
    private String m_name;

    /**
     * Creates a resource with name <em>name</em> within simulation model
     * <em>model</em>. Resources are registered to a
     * stat-keeper registry with a certain group name under which they appear in a report.
     */
    public AbstractResource(String group, String name, Model model) {
        // The model must not be null, because it is dereferenced right away to reach its registry.
        m_name = name;
        m_model = model;
        // Registering here passes this object to the registry before any subclass constructor body
        // has run. Subclass fields still hold their default values at that point.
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
