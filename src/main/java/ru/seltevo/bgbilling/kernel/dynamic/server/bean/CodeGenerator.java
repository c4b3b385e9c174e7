/*
 * Builds Java source text for a new class stub from GeneratorOptions: a package line, the imports,
 * the class header with its extends and implements clauses, and an @Override stub for each method
 * to implement. generateCode runs the steps in a fixed order: first the name check, then the
 * superclass and interfaces, which are loaded by name with Class.forName, then the methods found
 * on them by reflection. The fields importSet, superclass and ifaceMap carry state from one step
 * to the next. Every type written into the text passes through checkForImport, so the import list
 * is complete only after all parts are built.
 */
package ru.seltevo.bgbilling.kernel.dynamic.server.bean;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;
import ru.seltevo.common.Utils;

public class CodeGenerator
{
	/**
	 * Each ${...} piece carries its own trailing newline, so an absent package line or deriving
	 * clause leaves no gap.
	 */
	private static final String DUMMY = "${package}${import}public class ${class}${deriving}{\n${methods}}";

	/**
	 * Holds whole lines such as "import java.util.List;" and is reset by each generateCode call;
	 * being a set, it imports a type used many times only once.
	 */
	private Set<String> importSet;
	private GeneratorOptions options;

	/**
	 * Set by generateDeriving and read by generateMethods; null means the stub extends nothing.
	 */
	private Class<?> superclass = null;
	/**
	 * Keyed by full interface name and filled from both interface lists; as a HashMap, the order
	 * of the implements list follows hash iteration, not the options.
	 */
	private Map<String, Class<?>> ifaceMap;

	public CodeGenerator( GeneratorOptions options )
	{
		this.options = options;
	}

	public String generateCode() throws BGException
	{
		// Resources that are not Java sources get no generated code: their raw data is returned as
		// is, or "" when there is none.
		if( !DynamicClass.isJavaSource( options.getFullClassName() ) ){
			return ( options.getRawResourceData() != null ) ? options.getRawResourceData() : "";
		}

		importSet = new HashSet<String>();

		StringBuilder packageSb = new StringBuilder();
		StringBuilder classSb = new StringBuilder();
		StringBuilder derivingSb = new StringBuilder();
		StringBuilder methodsSb = new StringBuilder();

		// Runs first so that a blank class name fails before any class is loaded; deriving must
		// precede methods because generateMethods reads superclass and ifaceMap.
		generatePackageAndClass( packageSb, classSb );
		try{
			generateDeriving( derivingSb );
			generateMethods( methodsSb );
		}
		catch( ClassNotFoundException ex ){
			// A superclass or interface name that Class.forName cannot load ends generation here.
			throw new BGException( ex );
		}

		// Imports are rendered only here, after every part has registered the types it uses.
		return DUMMY.replace( "${package}", packageSb )
				.replace( "${class}", classSb )
				.replace( "${deriving}", derivingSb )
				.replace( "${import}", importsToString( importSet ) )
				.replace( "${methods}", methodsSb );
	}

	/**
	 * Fails with a message on a blank full class name; the package line is left out when the
	 * package name is blank.
	 */
	private void generatePackageAndClass( StringBuilder packageSb, StringBuilder classSb ) throws BGMessageException
	{
		if( Utils.isBlankString( options.getFullClassName() ) ){
			throw new BGMessageException( "Неверное имя класса!" );
		}
		classSb.append( options.getSimpleClassName() ).append( "\n" );
		packageSb.append( Utils.notBlankString( options.getPackageName() ) ? "package " + options.getPackageName() + ";\n\n" : "" );
	}

	private void generateDeriving( StringBuilder derivingSb ) throws ClassNotFoundException
	{
		if( Utils.notBlankString( options.getSuperclassName() ) ){
			superclass = Class.forName( options.getSuperclassName() );
			checkForImport( superclass );
			derivingSb.append( "\textends " )
					.append( checkEquals( options.getSimpleClassName(), superclass ) )
					.append( "\n" );
		}
		ifaceMap = new HashMap<String, Class<?>>();
		// Both lists feed one map, so an interface named in both is written once.
		for( String ifaceName : options.getInterfaceNames() ){
			Class<?> iface = Class.forName( ifaceName );
			ifaceMap.put( ifaceName, iface );
		}
		for( String ifaceName : options.getDerivingInterfaceNames() ){
			Class<?> iface = Class.forName( ifaceName );
			ifaceMap.put( ifaceName, iface );
		}
		boolean first = true;
		if( ifaceMap.size() > 0 ){
			for( Map.Entry<String, Class<?>> entry : ifaceMap.entrySet() ){
				// An interface the superclass already implements is skipped, unless it is in the
				// deriving list, which always gets its own implements entry.
				if( ( superclass != null && entry.getValue().isAssignableFrom( superclass ) ) && !options.getDerivingInterfaceNames().contains( entry.getKey() ) ){
					continue;
				}
				if( !first ){
					derivingSb.append( ", " );
				}
				else{
					derivingSb.append( "\timplements " );
					first = false;
				}
				checkForImport( entry.getValue() );
				derivingSb.append( checkEquals( options.getSimpleClassName(), entry.getValue() ) );
			}
		}
		// first is still true only when no interface was written, so the newline closes an
		// implements clause only if one exists.
		if( !first ){
			derivingSb.append( "\n" );
		}
	}

	/**
	 * Needs generateDeriving to have run, since ifaceMap is null before it; the methods are
	 * gathered in a HashSet, so their order in the output is not fixed.
	 */
	private void generateMethods( StringBuilder methodsSb )
	{
		Set<Method> methodsToImplement = new HashSet<Method>();
		Set<Method> superClassMethods = new HashSet<Method>();
		if( superclass != null ){
			// getMethods adds public methods, inherited ones included, and getDeclaredMethods adds
			// the class's own methods of any access, so protected abstract methods are found too.
			Collections.addAll( superClassMethods, superclass.getMethods() );
			Collections.addAll( superClassMethods, superclass.getDeclaredMethods() );
			for( Method m : superClassMethods ){
				if( Modifier.isAbstract( m.getModifiers() ) ){
					methodsToImplement.add( m );
				}
			}
		}
		for( Map.Entry<String, Class<?>> entry : ifaceMap.entrySet() ){
			// Methods of deriving interfaces are always stubbed; methods of other interfaces are
			// dropped when the superclass already lists them.
			boolean mandatory = options.getDerivingInterfaceNames().contains( entry.getKey() );
			Set<Method> ifaceMethods = new HashSet<Method>();
			Collections.addAll( ifaceMethods, entry.getValue().getMethods() );
			Collections.addAll( ifaceMethods, entry.getValue().getDeclaredMethods() );
			for( Method m : ifaceMethods ){
				// Static and private interface methods cannot be overridden; default methods pass
				// this filter and are stubbed as well.
				if( Modifier.isStatic( m.getModifiers() ) || Modifier.isPrivate( m.getModifiers() ) ){
					continue;
				}
				// Method.equals compares declaring class, name, parameter and return types, so
				// this matches only when the superclass lists that very interface method.
				if( !mandatory && superClassMethods.contains( m ) ){
					continue;
				}
				methodsToImplement.add( m );
			}
		}

		for( Method m : methodsToImplement ){
			// generic return type variables are replaced with their erasure, as for parameters; a
			// generic interface or superclass is derived raw, so its methods take erased types
			boolean raw = m.getDeclaringClass().getTypeParameters().length > 0;
			Type returnType = raw || m.getGenericReturnType() instanceof TypeVariable ? m.getReturnType() : m.getGenericReturnType();
			StringBuilder returnTypeStringBuilder = new StringBuilder();
			Class<?> returnTypeClass = generateTypeClass( returnTypeStringBuilder, importSet, returnType );
			checkForImport( returnTypeClass );
			methodsSb.append( "\t@Override" ).append( "\n\t" )
					.append( generateModifiers( m.getModifiers() ) )
					.append( returnTypeStringBuilder ).append( " " ).append( m.getName() ).append( "(" );
			// count is one-based: it puts " " before the first parameter and ", " before the rest,
			// and it numbers unnamed ones, so (String, int) gives "( String string1, int int2 )".
			int count = 1;
			Type[] types = m.getGenericParameterTypes();
			Class<?>[] classTypes = m.getParameterTypes();
			Parameter[] parameters = m.getParameters();
			for( int i = 0; i < types.length; i++ ){
				methodsSb.append( count == 1 ? " " : ", " );
				Type type = raw || types[i] instanceof TypeVariable ? classTypes[i] : types[i];
				Class<?> clazz = generateTypeClass( methodsSb, importSet, type );
				methodsSb.append( " " );
				Parameter p = parameters[i];
				// Real names are present only when the class file keeps them; otherwise a name is
				// made from the type and the position.
				if( p.isNamePresent() ){
					methodsSb.append( p.getName() );
				}
				else{
					methodsSb.append( classNameToVariable( clazz.getSimpleName(), count ) );
				}
				count++;
			}
			if( count > 1 ){
				methodsSb.append( " " );
			}
			methodsSb.append( ")\n" );
			count = 1;
			// count restarts here: the first exception opens the "throws" line, and count > 1
			// afterwards means that line needs closing.
			for( Class<?> ex : m.getExceptionTypes() ){
				checkForImport( ex );
				methodsSb.append( count++ == 1 ? "\t\tthrows " : ", " ).append( ex.getSimpleName() );
			}
			if( count > 1 ){
				methodsSb.append( "\n" );
			}
			methodsSb.append( "\t{" );
			// The default return value lets the stub compile: false for boolean, 0 for other
			// primitives, null for objects; void methods get an empty body.
			if( !"void".equals( returnTypeClass.getName() ) ){
				methodsSb.append( "\n\t\treturn " );
				if( returnTypeClass.isPrimitive() ){
					if( "boolean".equals( returnTypeClass.getName() ) ){
						methodsSb.append( "false" );
					}
					else{
						methodsSb.append( "0" );
					}
				}
				else{
					methodsSb.append( "null" );
				}
				methodsSb.append( ";" );
			}
			methodsSb.append( "\n\t}" ).append( "\n\n" );
		}
	}

	/**
	 * Uses the full name when the simple names clash, e.g. a new class List with java.util.List
	 * gives "java.util.List".
	 */
	private static String checkEquals( String newClass, Class<?> clazz )
	{
		return newClass.equals( clazz.getSimpleName() ) ? clazz.getName() : clazz.getSimpleName();
	}

	/**
	 * The import lines are sorted and written one per line, followed by a blank line; an empty set
	 * yields just "\n".
	 */
	private static String importsToString( Set<String> importSet )
	{
		List<String> imports = new ArrayList<String>( importSet );
		Collections.sort( imports );

		StringBuilder importBuilder = new StringBuilder( imports.size() * 10 );
		for( String single : imports ){
			importBuilder.append( single ).append( "\n" );
		}
		importBuilder.append( "\n" );

		return importBuilder.toString();
	}

	/**
	 * Writes the type's source form and returns the class used for imports, default values and
	 * parameter names; imports go to the field through checkForImport. Map<String, List<Integer>>
	 * is written in full and returns Map, while List<T> is written as List.
	 */
	private Class<?> generateTypeClass( StringBuilder methodsReplace, Set<String> importSet, Type type )
	{
		if( type instanceof ParameterizedType ){
			ParameterizedType pType = (ParameterizedType) type;
			Class<?> clazz = (Class<?>) pType.getRawType();
			// Generic arguments that mention a type variable are left out and the raw type is
			// emitted, since the generated class declares no type parameters.
			methodsReplace.append( clazz.getSimpleName() );
			checkForImport( clazz );
			if( hasTypeVariable( pType ) ){
				return clazz;
			}
			Type[] parameterArgTypes = pType.getActualTypeArguments();
			methodsReplace.append( "<" );
			boolean first = true;
			for( Type parameterArgType : parameterArgTypes ){
				if( !first ){
					methodsReplace.append( ", " );
				}
				generateTypeClass( methodsReplace, importSet, parameterArgType );
				first = false;
			}
			methodsReplace.append( ">" );
			return clazz;
		}
		if( type instanceof Class<?> ){
			Class<?> clazz = (Class<?>) type;
			methodsReplace.append( clazz.getSimpleName() );
			checkForImport( clazz );
			return clazz;
		}
		if( type instanceof GenericArrayType ){
			// Returns the array class of the erased component, e.g. List<String>[] returns
			// List[].class.
			Class<?> component = generateTypeClass( methodsReplace, importSet, ( (GenericArrayType) type ).getGenericComponentType() );
			methodsReplace.append( "[]" );
			return Array.newInstance( component, 0 ).getClass();
		}
		if( type instanceof TypeVariable ){
			// A type variable is written as its first bound: T extends Number gives Number, and an
			// unbounded T gives Object.
			return generateTypeClass( methodsReplace, importSet, ( (TypeVariable<?>) type ).getBounds()[0] );
		}
		if( type instanceof WildcardType ){
			WildcardType wType = (WildcardType) type;
			methodsReplace.append( "?" );
			// A lower bound gives "? super X", an upper bound other than Object gives "? extends
			// X", and a bare "?" returns Object.
			if( wType.getLowerBounds().length > 0 ){
				methodsReplace.append( " super " );
				return generateTypeClass( methodsReplace, importSet, wType.getLowerBounds()[0] );
			}
			if( wType.getUpperBounds().length > 0 && wType.getUpperBounds()[0] != Object.class ){
				methodsReplace.append( " extends " );
				return generateTypeClass( methodsReplace, importSet, wType.getUpperBounds()[0] );
			}
			return Object.class;
		}
		return null;
	}

	/**
	 * Looks for a type variable at any depth, through array components, type arguments and both
	 * wildcard bounds; a plain Class has none.
	 */
	private static boolean hasTypeVariable( Type type )
	{
		if( type instanceof TypeVariable ){
			return true;
		}
		if( type instanceof GenericArrayType ){
			return hasTypeVariable( ( (GenericArrayType) type ).getGenericComponentType() );
		}
		List<Type> nested = new ArrayList<Type>();
		if( type instanceof ParameterizedType ){
			Collections.addAll( nested, ( (ParameterizedType) type ).getActualTypeArguments() );
		}
		if( type instanceof WildcardType ){
			Collections.addAll( nested, ( (WildcardType) type ).getUpperBounds() );
			Collections.addAll( nested, ( (WildcardType) type ).getLowerBounds() );
		}
		for( Type t : nested ){
			if( hasTypeVariable( t ) ){
				return true;
			}
		}
		return false;
	}

	/**
	 * A blank simple name, as for anonymous classes, gives "p" plus the position; otherwise
	 * ("String", 2) gives "string2".
	 */
	private static String classNameToVariable( String simpleName, int count )
	{
		if( Utils.isBlankString( simpleName ) ){
			return "p" + count;
		}
		// An array type gives its element name, e.g. "Object[]" becomes "object1".
		simpleName = simpleName.replace( "[]", "" );
		return Character.toLowerCase( simpleName.charAt( 0 ) ) + simpleName.substring( 1 ) + count;
	}

	/**
	 * Only public or protected is kept, so abstract and native are dropped and the stub is
	 * concrete; package-private gives no modifier.
	 */
	private static String generateModifiers( int modifiers )
	{
		if( Modifier.isPublic( modifiers ) ){
			return "public ";
		}
		if( Modifier.isProtected( modifiers ) ){
			return "protected ";
		}
		return "";
	}

	/**
	 * Skips primitives, primitive arrays, void and names starting with java.lang; the name of a
	 * nested class such as java.util.Map$Entry is imported as java.util.Map.Entry.
	 */
	private void checkForImport( Class<?> clazz )
	{
		String className = clazz.getName();
		boolean isPrimitive = false;
		// matches() must cover the whole name, so this accepts primitive names and JVM names of
		// primitive arrays such as "[I" or "[[D".
		Pattern primitiveTypePattern = Pattern.compile( "^\\[+[ICJZBDFS]|byte|short|int|long|float|double|boolean|char" );
		Matcher matcher = primitiveTypePattern.matcher( className );
		if( matcher.matches() ){
			isPrimitive = true;
		}
		className = className.replaceAll( "\\[L|;", "" ); //строковые типы массивов = "[Lcom.example.Type;"
		className = className.replace( '$', '.' );
		if( !isPrimitive && !className.startsWith( "java.lang" ) && !className.equals( "void" ) ){
			importSet.add( "import " + className + ";" );
		}
	}
}
