/*
 * Draws one panorama placed at a world position with a fixed rotation, either as a thinned-out
 * track point or as a nearby sphere. The sphere is green wireframe (orange when picked), or a flat
 * pick-colour fill in pick mode, until a texture exists. It is textured from its file only while
 * the eye is within 0.1 of the location. Texture data is decoded on a background thread that all
 * instances share, and the GL texture is built from it on a later render call. The GLU helper,
 * quadric, loader thread and track-thinning counters are static, so every Panorama shares them.
 */
package com.belteza.mobileimage;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUquadric;
import com.jogamp.opengl.glu.gl2.GLUgl2;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureData;
import com.jogamp.opengl.util.texture.TextureIO;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.BeltezaPickUtil;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LocationHelper;

import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;
import java.io.File;

public class Panorama {

    private Texture texture;
    private static final GLUgl2 glu = new GLUgl2();
    /**
     * Created lazily on the first sphere render and reused by every instance; its draw style is
     * reset before each sphere.
     */
    private static GLUquadric quadric;
    private File textureFile;
    private boolean rebuildTexture = false;
    private Vec4 location;
    private final Quaternion rotation;
    private final String name;
    /**
     * Only one load runs at a time across all panoramas; a request made while it is alive is
     * skipped, and renderPanos asks again each frame while the texture is missing.
     */
    private static Thread textureLoaderThread;
    /**
     * Volatile because the loader thread writes it and the GL thread reads and clears it.
     */
    private volatile TextureData textureData;
    private static int pointCounter = 0;
    private static int step = 0;

    public Panorama(File panoFile, Vec4 location, Quaternion rotation) {
        this.rotation = rotation;
        this.location = location;
        this.name = panoFile != null ? panoFile.getName() : null;
        if (panoFile != null) {
            this.textureFile = panoFile;
        }
    }

    public static void resetCounter() {
        pointCounter = 0;
    }

    public File getFile() {
        return this.textureFile;
    }

    public Vec4 getLocation() {
        return location;
    }

    public void setLocation(Vec4 location) {
        this.location = location;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    // Loads the texture data on a background thread; the texture itself is created on the GL thread once the data is ready.
    private void loadTextureData() {
        if (textureLoaderThread == null || !textureLoaderThread.isAlive()) {
            textureLoaderThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        LayoutHelper.setProcessing(true, "");
                        // The text after the last dot is passed as the file suffix; with no dot,
                        // lastIndexOf gives -1 and the whole name is used.
                        textureData = TextureIO.newTextureData(GLProfile.getDefault(), textureFile, false, textureFile.getName().substring(textureFile.getName().lastIndexOf(".") + 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached after a failed load too, because the catch returns normally, so the
                    // processing flag is always cleared.
                    LayoutHelper.setProcessing(false, "");
                }
            });
            textureLoaderThread.start();
        }
    }

    public void renderTracks(GL2 gl, Vec4 eyePoint) {

        // Emits one vertex per step+1 calls; with step 4 the counter runs 1,2,3,4 (emit),0,1,2,3,4
        // (emit). While step is still 0, the first call always emits.
        pointCounter++;
        if (pointCounter > step) {
            pointCounter = 0;
        }
        if (pointCounter < step) {
            return;
        }
        // The spacing for later points comes from the distance of the point just emitted: 3000
        // gives 15, 50000 gives 250 capped to 100, and 500 gives 2 raised to 4.
        step = (int) (location.subtract3(eyePoint).getLength3() / 200);
        step = Math.min(step, 100);
        step = Math.max(4, step);

        Vec4 viewerRelativePoint = location.subtract3(eyePoint);
        // Emits only a vertex, so the caller must have begun a primitive.
        gl.glVertex3d(viewerRelativePoint.x, viewerRelativePoint.y, viewerRelativePoint.z);
    }

    public void renderPanos(GL2 gl, Vec4 eyePoint, float radiusScale, boolean isPickMode) {
        Vec4 viewerRelativePoint = location.subtract3(eyePoint);

        if (viewerRelativePoint.getLength3() < 100000 && RenderSettings.isVisible(location, 200)) {
            if (quadric == null) {
                quadric = glu.gluNewQuadric();
                glu.gluQuadricTexture(quadric, true);
                glu.gluQuadricNormals(quadric, GLU.GLU_SMOOTH);
            }

            // Slices and stacks shrink with distance: 50 gives 20, and 300 gives 3, raised to 4
            // and then bumped to 5. Any distance of 1000 or more gives 4, which the next check
            // skips, so spheres are drawn only within 1000.
            int renderQuality = (int) (1000 / viewerRelativePoint.getLength3());
            renderQuality = Math.min(25, renderQuality);
            renderQuality = Math.max(4, renderQuality);
            if (renderQuality == 4 && viewerRelativePoint.getLength3() < 1000) {
                renderQuality = 5;
            }

            if (renderQuality != 4) {

                // Within 0.1 the eye counts as inside the sphere. Moving away destroys any
                // texture, so it is reloaded on return.
                if (eyePoint.distanceTo3(location) < .1) {
                    gl.glDisable(GL2.GL_LIGHTING);
                    if (isPickMode) {
                        gl.glDepthMask(false);
                    }
                    if ((texture == null || rebuildTexture) && textureFile != null && textureFile.exists()) {
                        try {
                            // The first call only starts the loader; a later frame finds the data,
                            // builds the texture and clears the data so it is not rebuilt.
                            loadTextureData();
                            if (textureData != null) {
                                texture = TextureIO.newTexture(textureData);
                                textureData = null;
                                rebuildTexture = false;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (texture != null) {
                        texture.enable(gl);
                        texture.bind(gl);
                    }

                } else if (texture != null) {
                    texture.destroy(gl);
                    texture = null;
                }
                gl.glColor4f(1f, 1f, 1f, 1f);
                if (texture == null) {
                    if (!isPickMode) {
                        gl.glColor3f(.2f, .75f, .2f);
                        if (BeltezaPickUtil.getPickedObject() == this) {
                            Color newPickColour = Color.ORANGE;
                            gl.glColor3ub((byte) newPickColour.getRed(), (byte) newPickColour.getGreen(), (byte) newPickColour.getBlue());
                        }
                    } else {
                        // Each pick-mode draw registers a fresh colour mapped to this panorama so
                        // a read-back colour can be resolved to it.
                        Color newPickColour = BeltezaPickUtil.getPickColour();
                        BeltezaPickUtil.addToPickList(newPickColour.getRGB(), this);
                        gl.glColor3ub((byte) newPickColour.getRed(), (byte) newPickColour.getGreen(), (byte) newPickColour.getBlue());
                    }
                }
                gl.glVertex3d(viewerRelativePoint.x, viewerRelativePoint.y, viewerRelativePoint.z);
                gl.glMatrixMode(GL2.GL_MODELVIEW);

                gl.glPushMatrix();

                gl.glTranslated(viewerRelativePoint.x, viewerRelativePoint.y, viewerRelativePoint.z);
                if (LocationHelper.isOnGlobe(location)) {
                    // The axis is z crossed with the location and the angle is their separation,
                    // which turns local z to point along the location direction.
                    Quaternion locRotation = Quaternion.fromAxisAngle(location.angleBetween3(new Vec4(0, 0, 1)), new Vec4(0, 0, 1).cross3(location));
                    gl.glRotated(locRotation.getAngle().degrees, locRotation.getAxis().x, locRotation.getAxis().y, locRotation.getAxis().z);
                }
                gl.glRotated(rotation.getAngle().degrees, rotation.getAxis().x, rotation.getAxis().y, rotation.getAxis().z);
                // Pick mode always fills, so the pick colour covers the whole sphere rather than
                // only its lines.
                if (!isPickMode && texture == null) {
                    glu.gluQuadricDrawStyle(quadric, GLU.GLU_LINE);
                } else {
                    glu.gluQuadricDrawStyle(quadric, GLU.GLU_FILL);
                }

                if (texture != null) {
                    // Mirror the texture so the panorama is seen correctly from inside the sphere
                    gl.glMatrixMode(GL2.GL_TEXTURE);
                    gl.glPushMatrix();
                    gl.glLoadIdentity();
                    gl.glRotatef(180, 0, 1, 0);
                    gl.glTranslatef(-1f, 0f, 0f);

                    if (texture.getMustFlipVertically()) {
                        gl.glRotatef(180, 1, 0, 0);
                        gl.glTranslatef(0f, -1f, 0f);
                    }
                    gl.glMatrixMode(GL2.GL_MODELVIEW);
                    glu.gluSphere(quadric, radiusScale, renderQuality, renderQuality);
                    // The texture matrix is popped only after the sphere is drawn, because the
                    // mirroring has to apply while its coordinates are generated.
                    gl.glMatrixMode(GL2.GL_TEXTURE);
                    gl.glPopMatrix();
                } else {
                    glu.gluSphere(quadric, radiusScale, renderQuality, renderQuality);
                }
                gl.glMatrixMode(GL2.GL_MODELVIEW);
                gl.glPopMatrix();
                if (texture != null) {
                    texture.disable(gl);
                }
                // Reset even when not picking, undoing the depth-write disable from pick mode.
                gl.glDepthMask(true);

            }

        }
    }
}
