/*
 * Lists privileges held by identities on the requested entities, one page for each execute. The
 * constructor turns the request into RPC arguments: an identity filter, an optional
 * effective-privileges flag, a page size and a starting marker. execute sends them, stores the
 * next continuation cookie and rebuilds the work permit after the first call. getResult converts
 * the last response into a ListPrivilegesOnEntitiesResult by decoding each identity and its
 * permissions on each entity.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.japi.iam.Identity;
import com.om.mxs.client.japi.iam.IdentityPrivileges;
import com.om.mxs.client.japi.iam.IdentityType;
import com.om.mxs.client.japi.iam.Permission;
import com.om.mxs.client.japi.iam.Privilege;
import com.om.mxs.client.japi.internal.ListPrivilegesOnEntitiesRequest;
import com.om.mxs.client.japi.internal.ListPrivilegesOnEntitiesResult;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsIdentity;
import com.om.mxs.client.stubs.mxsIdentityId;
import com.om.mxs.client.stubs.mxsIdentityIdList;
import com.om.mxs.client.stubs.mxsIdentityType;
import com.om.mxs.client.stubs.mxsPermission;
import com.om.mxs.client.stubs.mxsPrivilegeFlags;
import com.om.mxs.client.stubs.mxsPrivilegeFlagsList;
import com.om.mxs.client.stubs.mxsPrivilegeList;
import com.om.mxs.client.stubs.mxsPrivilegesForIdentity;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.privileges;
import com.om.mxs.client.stubs.resMxsPrivilegesForIdentities;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.acplt.oncrpc.OncRpcException;

public class ListPrivilegesOnEntityCmd extends Command
{
    private final mxsIdentityIdList _identitiesFilter;
    private final mxsUInt32 _maxResults;
    private final mxsPrivilegeFlagsList _flags;
    /**
     * Starts at the request's marker and is replaced with each response's cookie, so a repeated
     * execute fetches the next page.
     */
    private mxsBytes _continuationCookie;
    private resMxsPrivilegesForIdentities _result;
    private boolean _replaceWorkPermit = true;

    protected ListPrivilegesOnEntityCmd(final ListPrivilegesOnEntitiesRequest req)
    {
        super(req.getEntityIds(), mxsTargetType.USER, "operation.getprivileges");
        _identitiesFilter = buildIdentitiesList(req.getSelectedIdentityIds());
        _flags = buildFlagsParam(req);
        // A null marker becomes an empty byte cookie.
        _continuationCookie = req.getMarker() == null ? new mxsBytes(new byte[0]) : new mxsBytes(req.getMarker());
        // A page size of zero or less falls back to 100: a request for 0 or -5 asks for 100
        // entries, while 250 is sent as is.
        int maxResults = req.getMaxResults() <= 0 ? 100 : req.getMaxResults();
        _maxResults = new mxsUInt32(maxResults);
    }

    @Override
    protected void execute() throws IOException, OncRpcException
    {
        // The entity ids become command targets; the RPC itself receives only the filter, flags,
        // limit and cookie.
        _result = _worker.rpcGetPrivilegesOnEntities_4(_identitiesFilter, _flags, _maxResults, _continuationCookie, getCookie());
        _continuationCookie = _result.value.continuationCookie;
        if (_replaceWorkPermit)
        {
            _replaceWorkPermit = false;
            buildWorkPermitForWorker();
        }
        set_errorCode(_result.value.error);
    }

    public ListPrivilegesOnEntitiesResult getResult()
    {
        ListPrivilegesOnEntitiesResult.Builder builder = ListPrivilegesOnEntitiesResult.builder();
        // The marker handed back is the raw cookie of the last response, the same form the
        // constructor accepts as a request marker.
        builder.setMarker(_result.value.continuationCookie.value);

        mxsPrivilegesForIdentity[] privsFor = _result.value.list.value;
        for (int i=0; i<privsFor.length; i++)
        {
            mxsPrivilegesForIdentity pfi = privsFor[i];
            IdentityPrivileges identPrivs = decodePrivsForIdentity(pfi);
            builder.addIdentityPrivileges(identPrivs);
        }
        return builder.build();
    }

    private static IdentityPrivileges decodePrivsForIdentity(mxsPrivilegesForIdentity pfi)
    {
        Identity identity = decodeIdentity(pfi.identity);
        Privilege[] privileges = decodePrivileges(pfi.privileges);
        return IdentityPrivileges.builder().withIdentity(identity).withPrivileges(privileges).build();
    }

    /**
     * Builds one Privilege for each entry and copies over the entity id and type.
     */
    private static Privilege[] decodePrivileges(mxsPrivilegeList list)
    {
        privileges[] privs = list.value;
        Privilege[] res = new Privilege[privs.length];
        for (int i=0; i<privs.length; i++)
        {
            Privilege.Builder p = new Privilege.Builder();
            p.setEntityId(privs[i].entityId.value.value);
            p.setEntityType(privs[i].type);

            mxsPermission[] permA = privs[i].permissions.value;
            Set<Permission> set = null;
            if (permA.length == 0)
            {
                // An entry with no permissions gets an immutable empty set.
                set = Collections.emptySet();
            }
            else
            {
                set = new HashSet<Permission>(permA.length);
                for (mxsPermission mxsp : permA)
                {
                    Permission perm = Permission.forName(mxsp.value.value);
                    // Names that Permission.forName does not map come back null and are dropped,
                    // so the set can be smaller than permA, or even empty.
                    if (perm != null)
                    {
                        set.add(perm);
                    }
                }
            }
            p.setPrivileges(set);
            res[i] = p.build();
        }
        return res;
    }

    private static Identity decodeIdentity(mxsIdentity identity)
    {
        String identityId = identity.id.value.value;
        int type = identity.type;
        IdentityType identityType;
        // Only user and group types are accepted; any other type throws IllegalStateException,
        // which aborts getResult for the whole page.
        switch (type)
        {
            case mxsIdentityType.IDENT_USER:
                identityType = IdentityType.User;
                break;
            case mxsIdentityType.IDENT_GROUP:
                identityType = IdentityType.Group;
                break;
            default:
                throw new IllegalStateException("Invalid identity type: " + type);
        }
        return Identity.identity(identityType, identityId);
    }

    private static mxsPrivilegeFlagsList buildFlagsParam(final ListPrivilegesOnEntitiesRequest req)
    {
        if (req.hasReturnEffective())
        {
            // Flag 1 asks the server to also return effective privileges
            return new mxsPrivilegeFlagsList(new int[] {mxsPrivilegeFlags.PF_EFFECTIVE});
        }
        // Without the effective option an empty flag list is sent.
        return new mxsPrivilegeFlagsList(new int[0]);

    }

    private static mxsIdentityIdList buildIdentitiesList(String[] identities)
    {
        mxsIdentityId[] list;
        // A null or empty id array gives an empty filter; otherwise each id is wrapped, in its
        // original order.
        if ((identities == null) || (identities.length == 0))
        {
            list = new mxsIdentityId[0];
        }
        else
        {
            list = new mxsIdentityId[identities.length];
            int i = 0;
            for (String id : identities)
            {
                list[i++] = new mxsIdentityId(new mxsString(id));
            }
        }
        return new mxsIdentityIdList(list);
    }
}
