// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack (host, not served): a stack of transforms, kept with JOML.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Matrix4f> poses = new ArrayDeque<>();

    public PoseStack() {
        this.poses.push(new Matrix4f());
    }

    public void pushPose() {
        this.poses.push(new Matrix4f(this.poses.peek()));
    }

    public void popPose() {
        this.poses.pop();
    }

    public void translate(double x, double y, double z) {
        this.poses.peek().translate((float) x, (float) y, (float) z);
    }

    public Matrix4f last() {
        return this.poses.peek();
    }
}
