/*
 * Holds one node of the loaded domain tree: the domain, its parent node, the ids of its siblings
 * and the ids of all its descendants.
 */
package ru.seltevo.oss.kernel.directories.domain.server;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;

public class DomainRuntime
{
	final Domain domain;
	final Set<Integer> siblingIds;

	final Set<Integer> descendantIds;
	/**
	 * DomainRuntimeMap fills this mutable set while it builds the tree, and descendantIds is a
	 * read-only view of it, so readers see those additions.
	 */
	final Set<Integer> descendantIds0;

	final DomainRuntime parent;

	public DomainRuntime(Domain domain, DomainRuntime parent, Set<Integer> siblingIds)
	{
		this.domain = domain;
		this.parent = parent;
		// The given set is shared by every child of the same parent and includes this domain's own
		// id.
		this.siblingIds = Collections.unmodifiableSet(siblingIds);
		this.descendantIds0 = new HashSet<>();
		this.descendantIds = Collections.unmodifiableSet(descendantIds0);
	}

	public Domain getDomain()
	{
		return domain;
	}

	public Set<Integer> getSiblingIds()
	{
		return siblingIds;
	}

	public Set<Integer> getDescendantIds()
	{
		return descendantIds;
	}

	public DomainRuntime getParent()
	{
		return parent;
	}
}
