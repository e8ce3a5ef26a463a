package com.renvora.annotation;

import com.renvora.util.NetworkAddressValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation <b>MAY</b> be applied to any field
 * that corresponds to the properties listed in 
 * {@link StandardProperty.Type}. These types
 * may be of various types, so refer to the documentation
 * in the Type objects for more information. All other
 * specifications are equivalent to fields denoted with
 * the Property annotation.
 * The naming conventions are taken care of by the type,
 * and can be gathered via the Type objects reserved
 * keywords.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface StandardProperty {
	
	/**
	 * Standard names for particular fields.
	 * For example, if the MAC Address is given here
	 * than the column name does not need to be
	 * given to the renvora backend.
	 * Note: The underlying table in the RenvoRa
	 * will be given column types appropriate
	 * to <code>propertyName</code> if known.
	 * <BR><b>MULTIPLE</b> columns <b>CAN NOT</b> use standard properties.
	 */
	public Type value();
	
	/**
	 * These are the standard fields supported by the JavaScript
	 * application for objects with this type. These fields must be
	 * given their standard names. If their types obey standard patterns,
	 * they will be stored in the underlying database in appropriate
	 * column types.
	 *
	 */
	static enum Type {
		
		/**
		 * The MAC address of this collected object.
		 * The JavaScript app will display this in the
		 * browser.
		 */
		MacAddress("MAC Address"),
		
		/**
		 * The IP Address of this collected object.
		 * The JavaScript app will display this in the
		 * browser. If this object describes an IPV6
		 * address, the name will be overridden
		 * to be IPV6.
		 */
		IpAddress("IP Address") {
			// Only IpAddress makes the stored name depend on the field's value. The other
			// constants use the base getTypeName and ignore the value.
			@Override
			public String getTypeName(String ipAddress) {
				// A null value skips the validator and falls back to the default name. A value
				// such as "fe80::1" that the validator accepts as IPv6 gets the separate IPv6
				// name.
				if(ipAddress != null && NetworkAddressValidator.isIPV6(ipAddress)) {
					return "IPV6 Address";
				} else {
					return propertyName;
				}
			}
		},
		
		/**
		 * The service tag of the Collected Object to put
		 * into the RenvoRa. The JavaScript app will display
		 * this in the browser.
		 */
		ServiceTag("Service Tag");
		
		/**
		 * The default property name, as displayed in the JavaScript app,
		 * and renvora for columns as this type.
		 */
		protected final String propertyName;
		
		/**
		 * A constant built with this constructor has a null propertyName, so getTypeName returns
		 * null for it, meaning "no standard". None of the constants shown uses it.
		 */
		Type() {
			this(null);
		}
		
		Type(String propertyName){
			this.propertyName = propertyName;
		}
		
		/**
		 * For the property of this type, determine the proper type in the database.
		 * @param value The value of the field. The value may be null.
		 * @return The name of this type (The name that should be used
		 * when storing in the DB) Null if there is no standard for this type.
		 */
		public String getTypeName(String value) {
			// The value is ignored here. Constants that need value-dependent names override this
			// method, as IpAddress does.
			return propertyName;
		}
	}
}
