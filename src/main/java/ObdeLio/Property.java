package ObdeLio;

/**
 * A named setting to read (isGet) or to set to value.
 */
public class Property {
   public String name = "";
   public String value = "";
   public boolean isGet;

   public boolean matches(String propertyName) {
      return this.name.equalsIgnoreCase(propertyName);
   }

   public boolean getBoolean() {
      // Any value other than "true", in any case, reads as false.
      return Boolean.parseBoolean(this.value);
   }

   public int getInt() {
      // Surrounding blanks are allowed; any other text throws NumberFormatException.
      return Integer.parseInt(this.value.trim());
   }
}
