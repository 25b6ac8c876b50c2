/*
 * Builds fixed arrays of GlowRegion objects from ImageEffects region factories, with each method
 * using a new ImageEffects and passing width, height and a signed int for each region. The methods
 * differ in which regions they pick, the int each region gets, the array order, and whether a
 * region's scalable or rotatable flag is cleared. No method here sets either flag to true.
 */
package com.syvinia.graphics;

public class ShapeFactory {
  
  /**
   * Three regions: centered with 200, then bottom-right and bottom-left, both with -210; no flags
   * are changed.
   */
  public GlowRegion[] createCornerSet(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    GlowRegion[] shapes = new GlowRegion[3];
    
    GlowRegion center = ie.createCenteredRegion(width, height, 200);
    
    GlowRegion bottomRight = ie.createBottomRightRegion(width, height, -210);
    GlowRegion bottomLeft = ie.createBottomLeftRegion(width, height, -210);
    
    
    shapes[0] = center;
    shapes[1] = bottomRight;
    shapes[2] = bottomLeft;

    return shapes;
  }

  /**
   * Like createCornerSet, plus a right-half region at index 1, and the centered region is made
   * non-scalable.
   */
  public GlowRegion[] createExtendedCornerSet(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    GlowRegion[] shapes = new GlowRegion[4];
    
    GlowRegion center = ie.createCenteredRegion(width, height, 200);
    center.scalable = false;
    
    GlowRegion rightHalf = ie.createRightHalfRegion(width, height, -210);
    
    GlowRegion bottomRight = ie.createBottomRightRegion(width, height, -210);
    
    GlowRegion bottomLeft = ie.createBottomLeftRegion(width, height, -210);
    
    shapes[0] = center;
    shapes[1] = rightHalf;
    shapes[2] = bottomRight;
    shapes[3] = bottomLeft;
    
    return shapes;
  }
  
  /**
   * The only set built from the left half with no flag cleared; the left half gets a positive
   * value and the bottom-left a negative one.
   */
  public GlowRegion[] createPairSet(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    GlowRegion[] shapes = new GlowRegion[2];
    
    GlowRegion leftHalf = ie.createLeftHalfRegion(width, height, 210);
    
    GlowRegion bottomLeft = ie.createBottomLeftRegion(width, height, -210);
    
    shapes[0] = leftHalf;
    shapes[1] = bottomLeft;
    
    return shapes;
  }

  /**
   * Each region has one flag cleared, alternating: the centered and bottom-right regions lose
   * rotatable, while the right half and bottom-left lose scalable.
   */
  public GlowRegion[] createTailSet(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    GlowRegion[] shapes = new GlowRegion[4];
    
    GlowRegion center = ie.createCenteredRegion(width, height, -180);
    center.rotatable = false;
    
    GlowRegion rightHalf = ie.createRightHalfRegion(width, height, -210);
    rightHalf.scalable = false;
    
    GlowRegion bottomRight = ie.createBottomRightRegion(width, height, 210);
    bottomRight.rotatable = false;
    
    GlowRegion bottomLeft = ie.createBottomLeftRegion(width, height, 190);
    bottomLeft.scalable = false;
    
    shapes[0] = center;
    shapes[1] = rightHalf;
    shapes[2] = bottomRight;
    shapes[3] = bottomLeft;
    
    return shapes;
  }
  
  /**
   * Unlike createFlippedSideSet, bottom-right comes before bottom-left in the array.
   */
  public GlowRegion[] createSideSet(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    GlowRegion[] shapes = new GlowRegion[3];
    
    GlowRegion rightHalf = ie.createRightHalfRegion(width, height, 160);
    rightHalf.scalable = false;
    
    GlowRegion bottomRight = ie.createBottomRightRegion(width, height, -240);
    
    GlowRegion bottomLeft = ie.createBottomLeftRegion(width, height, -240);
    
    shapes[0] = rightHalf;
    shapes[1] = bottomRight;
    shapes[2] = bottomLeft;
    
    return shapes;
  }
  
  public GlowRegion[] createFlippedSideSet(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    GlowRegion[] shapes = new GlowRegion[3];
    
    GlowRegion leftHalf = ie.createLeftHalfRegion(width, height, 180);
    leftHalf.scalable = false;
    
    GlowRegion bottomRight = ie.createBottomRightRegion(width, height, -230);
    
    GlowRegion bottomLeft = ie.createBottomLeftRegion(width, height, -230);
    
    // The order is left half, bottom-left, bottom-right, the reverse of createSideSet's bottom
    // pair.
    shapes[0] = leftHalf;
    shapes[1] = bottomLeft;
    shapes[2] = bottomRight;
    
    return shapes;
  }

  /**
   * Same four regions and order as createExtendedCornerSet, but every region gets -210 and keeps
   * its flags.
   */
  public GlowRegion[] createFullSet(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    GlowRegion[] shapes = new GlowRegion[4];
    GlowRegion center = ie.createCenteredRegion(width, height, -210);
    
    GlowRegion rightHalf = ie.createRightHalfRegion(width, height, -210);
    
    GlowRegion bottomRight = ie.createBottomRightRegion(width, height, -210);
    
    GlowRegion bottomLeft = ie.createBottomLeftRegion(width, height, -210);
    
    shapes[0] = center;
    shapes[1] = rightHalf;
    shapes[2] = bottomRight;
    shapes[3] = bottomLeft;
    
    return shapes;
  }

  public GlowRegion[] createSingleShape(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    // The only use of createTopLeftRegion.
    GlowRegion topLeft = ie.createTopLeftRegion(width, height, -90);
    
    GlowRegion[] shapes = new GlowRegion[1];
    shapes[0] = topLeft;
    
    return shapes;
  }
  
  /**
   * A single centered region with 200, the same as the first entry of createCornerSet.
   */
  public GlowRegion[] createCenteredSet(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    GlowRegion[] shapes = new GlowRegion[1];
    shapes[0] = ie.createCenteredRegion(width, height, 200);
    
    return shapes;
  }
  
}
