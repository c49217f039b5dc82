/*
 * Wraps one primitive value as a named child of a parent node tagged "primitive". getChild and
 * getPrimitive both return that value, but getChild does so only for the literal tag and fails
 * through StateCheck otherwise. getIndex reports 0 for any descriptor.
 */
package unnamed;

public final class PrimitiveNode extends ElementNode {
   public final PrimitiveType primitiveType;

   public PrimitiveNode(ParentNode parent, PrimitiveType primitive, String name) {
      super(parent, name);
      this.primitiveType = primitive;
      this.tags.add("primitive");
   }

   @Override
   public final PrimitiveType getChild(String tag) {
      // Only the tag pushed by the constructor is accepted (identity comparison)
      if (tag == "primitive") {
         return this.primitiveType;
      }
      StateCheck.fail("This input can only handle primitives with 'primitive' tag");
      return null;
   }

   @Override
   public final int getIndex(SerialDescriptor descriptor) {
      return 0;
   }

   @Override
   public final PrimitiveType getPrimitive() {
      return this.primitiveType;
   }
}
