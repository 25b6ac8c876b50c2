package com.syvinia.graphics;

/**
 * Each method uses a new ImageEffects and returns a new array whose order is the listed index
 * order.
 */
public class ShapeFactory {
  
  public GlowRegion[] createCornerSet(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    GlowRegion[] shapes = new GlowRegion[3];
    
    // Only the centred region takes a positive argument here. Both bottom corners share -210.
    GlowRegion shape0 = ie.createCenteredRegion(width, height, 200);
    
    GlowRegion shape1 = ie.createBottomRightRegion(width, height, -210);
    GlowRegion shape2 = ie.createBottomLeftRegion(width, height, -210);
    
    
    shapes[0] = shape0;
    shapes[1] = shape1;
    shapes[2] = shape2;

    return shapes;
  }

  public GlowRegion[] createExtendedCornerSet(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    GlowRegion[] shapes = new GlowRegion[4];
    
    GlowRegion shape0 = ie.createCenteredRegion(width, height, 200);
    // Only the centred region is marked non-scalable. The others keep GlowRegion's defaults.
    shape0.scalable = false;
    
    GlowRegion shape1 = ie.createRightHalfRegion(width, height, -210);
    
    GlowRegion shape2 = ie.createBottomRightRegion(width, height, -210);
    
    GlowRegion shape3 = ie.createBottomLeftRegion(width, height, -210);
    
    shapes[0] = shape0;
    shapes[1] = shape1;
    shapes[2] = shape2;
    shapes[3] = shape3;
    
    return shapes;
  }
  
  public GlowRegion[] createPairSet(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    GlowRegion[] shapes = new GlowRegion[2];
    
    // The only set without a right-side or centred region. The left half takes 210 and bottom-left
    // takes -210.
    GlowRegion shape0 = ie.createLeftHalfRegion(width, height, 210);
    
    GlowRegion shape1 = ie.createBottomLeftRegion(width, height, -210);
    
    shapes[0] = shape0;
    shapes[1] = shape1;
    
    return shapes;
  }

  public GlowRegion[] createTailSet(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    GlowRegion[] shapes = new GlowRegion[4];
    
    GlowRegion shape0 = ie.createCenteredRegion(width, height, -180);
    // Indexes 0 and 2 are not rotatable and indexes 1 and 3 are not scalable. The arguments mix
    // signs: -180, -210, 210, 190.
    shape0.rotatable = false;
    
    GlowRegion shape1 = ie.createRightHalfRegion(width, height, -210);
    shape1.scalable = false;
    
    GlowRegion shape2 = ie.createBottomRightRegion(width, height, 210);
    shape2.rotatable = false;
    
    GlowRegion shape3 = ie.createBottomLeftRegion(width, height, 190);
    shape3.scalable = false;
    
    shapes[0] = shape0;
    shapes[1] = shape1;
    shapes[2] = shape2;
    shapes[3] = shape3;
    
    return shapes;
  }
  
  public GlowRegion[] createSideSet(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    GlowRegion[] shapes = new GlowRegion[3];
    
    // The right half takes 160 and is not scalable. Both bottom corners share -240.
    GlowRegion shape0 = ie.createRightHalfRegion(width, height, 160);
    shape0.scalable = false;
    
    GlowRegion shape1 = ie.createBottomRightRegion(width, height, -240);
    
    GlowRegion shape2 = ie.createBottomLeftRegion(width, height, -240);
    
    shapes[0] = shape0;
    shapes[1] = shape1;
    shapes[2] = shape2;
    
    return shapes;
  }
  
  public GlowRegion[] createFlippedSideSet(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    GlowRegion[] shapes = new GlowRegion[3];
    
    GlowRegion shape0 = ie.createLeftHalfRegion(width, height, 180);
    shape0.scalable = false;
    
    GlowRegion shape1 = ie.createBottomRightRegion(width, height, -230);
    
    GlowRegion shape2 = ie.createBottomLeftRegion(width, height, -230);
    
    // Bottom-left is stored before bottom-right, the reverse of createSideSet, so callers indexing
    // by position see the corners swapped.
    shapes[0] = shape0;
    shapes[1] = shape2;
    shapes[2] = shape1;
    
    return shapes;
  }

  public GlowRegion[] createFullSet(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    GlowRegion[] shapes = new GlowRegion[4];
    // All four regions use the same argument, -210, and keep default flags.
    GlowRegion shape0 = ie.createCenteredRegion(width, height, -210);
    
    GlowRegion shape1 = ie.createRightHalfRegion(width, height, -210);
    
    GlowRegion shape2 = ie.createBottomRightRegion(width, height, -210);
    
    GlowRegion shape3 = ie.createBottomLeftRegion(width, height, -210);
    
    shapes[0] = shape0;
    shapes[1] = shape1;
    shapes[2] = shape2;
    shapes[3] = shape3;
    
    return shapes;
  }

  public GlowRegion[] createSingleShape(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    // The only use of createTopLeftRegion.
    GlowRegion shape0 = ie.createTopLeftRegion(width, height, -90);
    
    GlowRegion[] shapes = new GlowRegion[1];
    shapes[0] = shape0;
    
    return shapes;
  }
  
  public GlowRegion[] createCenteredSet(int width, int height) {
    ImageEffects ie = new ImageEffects();
    
    GlowRegion[] shapes = new GlowRegion[1];
    shapes[0] = ie.createCenteredRegion(width, height, 200);
    
    return shapes;
  }
  
}
