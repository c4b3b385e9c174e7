/*
 * Holds one node of a tree of IP categories, each with child categories and its own IP resources,
 * and hands out reservations by rotating through them. Size is fixed in the constructor from the
 * children and from the resources active at that moment, while occupied and reserved counts are
 * summed again on every call. Two atomic cursors, shared by all threads that call reserve, decide
 * where the next search starts. The child cursor cycles through the children and then -1 for this
 * node's own resources, and the resource cursor cycles through the resources.
 */
package ru.seltevo.oss.systems.inventory.resource.server.ip.dynamic;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceReserve;

public class IpCategoryRuntime {

    /**
     * Rotation loops compare this id to detect that they have come back to where they started.
     */
    private int id;
    private final IpCategoryRuntime[] children;
    /**
     * -1 points at this node's own resources and 0 to children.length-1 at a child, so the first
     * search starts with the own resources.
     */
    private final AtomicInteger childrenPosition = new AtomicInteger(-1);
    private final IpResourceRuntime[] resources;
    private final AtomicInteger resourcePosition = new AtomicInteger();

    /**
     * Set only in the constructor, so later changes to children or to resource periods are not
     * reflected here.
     */
    private long size = 0;

    public IpCategoryRuntime(int id, IpCategoryRuntime[] children, IpResourceRuntime[] resources) {
        this.id = id;
        this.children = children;
        this.resources = resources;
        
        // Long.MIN_VALUE in any child or active resource marks the whole size as unknown
        if (children != null) {
            // Reads each child's finished size, so children must be built before their parent.
            for (int i = 0, s = children.length; i < s; i++) {
                long resSize = children[i].getSize();
                if (resSize == Long.MIN_VALUE) {
                    size = Long.MIN_VALUE;
                    break;
                }
                size += resSize;
            }
        }

        if (resources != null && size != Long.MIN_VALUE) {
            // One timestamp is used for all resources so they are judged at the same instant.
            // Inactive resources add nothing: children of 10 and 20, an active resource of 5 and
            // an inactive one of 100 give 35.
            long now = System.currentTimeMillis();
            for (int i = 0, s = resources.length; i < s; i++) {
                IpResourceRuntime ipResourceRuntime = resources[i];
                if (ipResourceRuntime.checkPeriod(now)) {
                    long resSize = ipResourceRuntime.getSize();
                    if (resSize == Long.MIN_VALUE) {
                        size = Long.MIN_VALUE;
                        break;
                    }
                    size += resSize;
                }
            }
        }
    }

    public long getSize() {
        return size;
    }

    /**
     * Counts every resource regardless of its active period, unlike size.
     */
    public long getOccupiedCount() {
        long result = 0;

        if (children != null)
            for (int i = 0, s = children.length; i < s; i++)
                result += children[i].getOccupiedCount();

        if (resources != null)
            for (int i = 0, s = resources.length; i < s; i++)
                result += resources[i].getOccupiedCount();

        return result;
    }

    public long getReservedCount() {
        long result = 0;

        if (children != null)
            for (int i = 0, s = children.length; i < s; i++)
                result += children[i].getReservedCount();

        if (resources != null)
            for (int i = 0, s = resources.length; i < s; i++)
                result += resources[i].getReservedCount();

        return result;
    }

    /**
     * Returns where the rotation currently points without moving the cursor, and advances only if
     * the stored index is past the end.
     */
    private IpCategoryRuntime getCategory() {
        int childrenPosition = this.childrenPosition.get();
        if (childrenPosition == -1) {
            return this;
        } else
            if (children.length > childrenPosition)
                return children[childrenPosition];
            else
                return nextCategory();
    }

    /**
     * Steps the shared cursor one place. With two children it goes -1, 0, 1, -1, so this node's
     * own resources take the slot after the last child.
     */
    private IpCategoryRuntime nextCategory() {
        while(true){
            int childrenPosition = this.childrenPosition.get() + 1;
            if (children.length > childrenPosition) {
                // Fails if another thread moved the cursor first; the loop then rereads it and
                // retries, so concurrent callers each get their own step.
                if(this.childrenPosition.compareAndSet(childrenPosition - 1, childrenPosition)) {
                    return children[childrenPosition];                    
                }
            } else {
                if(this.childrenPosition.compareAndSet(childrenPosition - 1, -1)) {
                    return this;
                }
            }
        }
    }

    /**
     * Returns null only when the resource array is empty.
     */
    private IpResourceRuntime getResource() {
        int resourcePosition = this.resourcePosition.get();
        if (resources.length > resourcePosition)
            return resources[resourcePosition];
        else
            return resources.length == 0 ? null : nextResource();
    }

    private IpResourceRuntime nextResource() {
        while(true) {
            int resourcePosition = this.resourcePosition.get() + 1;
            if (resources.length > resourcePosition) {
                if(this.resourcePosition.compareAndSet(resourcePosition - 1, resourcePosition)) {
                    return resources[resourcePosition];
                }
            } else {
                // Wraps to 0 rather than -1 because resources have no self slot.
                if(this.resourcePosition.compareAndSet(resourcePosition - 1, 0)) {
                    return resources[0];
                }
            }
        }
    }

    /**
     * max is how many addresses are still wanted, and each category gets the remainder the
     * previous one left. For example, with max 5 and own resources giving 3, the next child is
     * asked for 2. The return value is what remains, and 0 means the request was filled within one
     * full turn.
     */
    public int reserve(final List<IpResourceReserve> list, final long millis, final long timeout, int max) {
        IpCategoryRuntime category = getCategory();
        IpCategoryRuntime next = category;
        do {
            // reserveImpl walks only this category's own resources; children run their own rotation.
            if (next == this)
                max = next.reserveImpl(list, millis, timeout, max);
            else
                max = next.reserve(list, millis, timeout, max);
            if (max == 0)
                break;
            // Reached only when the category could not fill the request. A category that succeeded
            // therefore stays at the cursor and is tried first by the next caller.
            next = nextCategory();
        } while (category.id != next.id);
        return max;
    }
    
    /**
     * Makes the same single turn over this node's resources, starting at the resource cursor and
     * passing the remaining count along.
     */
    private int reserveImpl(final List<IpResourceReserve> list, final long millis, final long timeout, int max) {
    	if (resources != null) {
	        IpResourceRuntime resource = getResource();
	        if (resource == null)
	            return max;
	        IpResourceRuntime next = resource;
	        do {
	            max = next.reserve(list, millis, timeout, max);
	            if (max == 0)
	                break;
	            next = nextResource();
	        } while (resource.id != next.id);
    	}
        return max;
    }

    /**
     * Asks for a single reservation. It returns the first non-null result found within one turn of
     * the categories, or null if none is found.
     */
    public IpResourceReserve reserve(long timeout) {
        IpCategoryRuntime category = getCategory();
        IpCategoryRuntime next = category;
        do {
            IpResourceReserve result = null;
            if (next == this) {
                result = next.reserveImpl(timeout);
            } else {
                result = next.reserve(timeout);
            }
            if (result != null)
                return result;
            next = nextCategory();
        } while (category.id != next.id);
        return null;
    }

    private IpResourceReserve reserveImpl(long timeout) {
    	if (resources != null) {
	        IpResourceRuntime resource = getResource();
	        if (resource == null)
	            return null;
	        IpResourceRuntime next = resource;
	
	        do {
	            IpResourceReserve result = next.reserve(timeout);
	            if (result != null)
	                return result;
	            next = nextResource();
	        } while (resource.id != next.id);
    	}
        return null;
    }

    /**
     * Checks this node's own resources first, then searches the children depth first. It returns
     * the id of the first resource matching the address at millis, or -1 if none matches. A
     * child's answer is used only when it is positive.
     */
    public int getIpResourceId(final byte[] address, final long millis) {
        for (int i = 0, s = resources.length; i < s; i++) {
            IpResourceRuntime resource = resources[i];
            if (resource.isCoincide(address, millis))
                return resource.id;
        }
        for (int i = 0, s = children.length; i < s; i++) {
            IpCategoryRuntime category = children[i];
            int result = category.getIpResourceId(address, millis);
            if (result > 0)
                return result;
        }
        return -1;
    }

    /**
     * Returns the field array itself, not a copy.
     */
    public IpResourceRuntime[] getIpResources() {
        return resources;
    }

    @Override
    public String toString() {
        return new StringBuffer()
                .append("id=").append(id)
                .append("; size=").append(size)
                .append("; children=").append(children)
                .append("; childrenPosition=").append(childrenPosition)
                .append("; resources=").append(resources)
                .append("; resourcePosition=").append(resourcePosition)
                .toString();
    }
}
