// Stand-in for Cobblemon's com.cobblemon.mod.common.entity.PoseType (host mod, not served): the profile pose.
package com.cobblemon.mod.common.entity;

public enum PoseType {
    PROFILE
}
