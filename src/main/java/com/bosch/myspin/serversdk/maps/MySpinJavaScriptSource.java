/*
 * Holds, as static strings, the HTML page and JavaScript that drive a Google Maps JavaScript API
 * map; events go back to the host through window.MySpinJavaScriptHandler. The page string sets up
 * a full-size map canvas and loads the Maps API plus named scripts. On window load it creates the
 * traffic layer, the empty object lists and the location symbols. Circles, polygons and polylines
 * are built in steps: an options entry is pushed and filled by id, an Init call turns it into a
 * map object, and later calls change that object by the same id. Markers follow this path but also
 * get an info window. Every script shares the global map, mapOptions and list variables, so
 * mySpinMapOptionsInit and mySpinMapInit must run before any other map call.
 */
package com.bosch.myspin.serversdk.maps;

/**
 * This class provides source for the JavaScript functions compatible with
 * Google Maps Android API.
 */
public class MySpinJavaScriptSource {

    /**
     * Map setup and camera script. mySpinMapOptionsInit must precede mySpinMapInit, because the
     * map is built from mapOptions; the option setters change mapOptions only until
     * mySpinMapSetMapOptions applies them. Type codes 1 to 4 select ROADMAP, SATELLITE, TERRAIN
     * and HYBRID; any other code leaves the type unchanged. Each camera listener reports centre,
     * heading, tilt and zoom. mySpinAdjustAccuracyCircle turns projection (world) units into
     * pixels by multiplying by 2^zoom. At zoom 10 the factor is 1024, so a circle 0.02 units wide
     * is 20.48 px wide, and the halo icon scale (a radius) becomes 10.24.
     */
    protected static String mMapSource = "var map;"
            + "var mapOptions;"
            + "var trafficLayer;"
            + "function mapRefresh(){"
            + "	google.maps.event.trigger(map, 'resize');"
            + "}"

            // MapInit  and on{Map}{type} listeners
            + "function mySpinMapInit(){"
            + "	map = new google.maps.Map(document.getElementById('map-canvas'), mapOptions);"
            + "	google.maps.event.addListener(map, 'click', function(mouseEvent)"
            + "	{"
            + "		window.MySpinJavaScriptHandler.mySpinMapOnClick(mouseEvent.latLng.lat(), mouseEvent.latLng.lng());  "
            + "	});  "
            + "	google.maps.event.addListener(map, 'drag', function()"
            + "	{"
            + "		window.MySpinJavaScriptHandler.mySpinMapOnMapDrag();  "
            + "	});  "
            + "	google.maps.event.addListener(map, 'dragend', function()"
            + "	{"
            + "		window.MySpinJavaScriptHandler.mySpinMapOnMapDragEnd();  "
            + "	});  "
            + "	google.maps.event.addListener(map, 'dragstart', function()"
            + "	{"
            + "		window.MySpinJavaScriptHandler.mySpinMapOnMapDragStart();  "
            + "	});"

            + "	google.maps.event.addListener(map, 'bounds_changed', function()"
            + "	{"
            + "		var center = map.getCenter();"
            + "		var bearing = map.getHeading();"
            + "		var tilt = map.getTilt();"
            + "		var zoom = map.getZoom();"
            + "		window.MySpinJavaScriptHandler.mySpinMapOnCameraChange(center.lat(), center.lng(), bearing, tilt, zoom);  "
            + "	});  "

            + "	google.maps.event.addListener(map, 'center_changed', function()"
            + "	{"
            + "		var center = map.getCenter();"
            + "		var bearing = map.getHeading();"
            + "		var tilt = map.getTilt();"
            + "		var zoom = map.getZoom();"
            + "		window.MySpinJavaScriptHandler.mySpinMapOnCameraChange(center.lat(), center.lng(), bearing, tilt, zoom);  "
            + "	});  "

            + "	google.maps.event.addListener(map, 'heading_changed', function()"
            + "	{"
            + "		var center = map.getCenter();"
            + "		var bearing = map.getHeading();"
            + "		var tilt = map.getTilt();"
            + "		var zoom = map.getZoom();"
            + "		window.MySpinJavaScriptHandler.mySpinMapOnCameraChange(center.lat(), center.lng(), bearing, tilt, zoom);  "
            + "	});  "

            + "	google.maps.event.addListener(map, 'tilt_changed', function()"
            + "	{"
            + "		var center = map.getCenter();"
            + "		var bearing = map.getHeading();"
            + "		var tilt = map.getTilt();"
            + "		var zoom = map.getZoom();"
            + "		window.MySpinJavaScriptHandler.mySpinMapOnCameraChange(center.lat(), center.lng(), bearing, tilt, zoom);  "
            + "	});  "

            + "	google.maps.event.addListener(map, 'zoom_changed', function()"
            + "	{"
            + "		var center = map.getCenter();"
            + "		var bearing = map.getHeading();"
            + "		var tilt = map.getTilt();"
            + "		var zoom = map.getZoom();"
            + "		window.MySpinJavaScriptHandler.mySpinMapOnCameraChange(center.lat(), center.lng(), bearing, tilt, zoom);  "
            + "	});"
            + "}"

            // map.addObject()
            + "function mySpinMapAddCircle(id){"
            + "	circleList[id].setMap(map);"
            + "	mapRefresh();"
            + "}"

            + "function mySpinMapAddMarker(id){"
            + "	markerList[id].setMap(map);"
            + "	mapRefresh();"
            + "}"

            + "function mySpinMapAddPolygon(id){"
            + "	polygonList[id].setMap(map);"
            + "	mapRefresh();"
            + "}"

            + "function mySpinMapAddPolyline(id){"
            + "	polylineList[id].setMap(map);"
            + "	mapRefresh();"
            + "}"

            // Map setMapType
            + "function mySpinMapMapType(type){"
            + "	switch(type)"
            + "	{"
            + "		case 1:"
            + "			map.setMapTypeId(google.maps.MapTypeId.ROADMAP);"
            + "			break;"
            + "		case 2:"
            + "			map.setMapTypeId(google.maps.MapTypeId.SATELLITE);"
            + "			break;"
            + "		case 3:"
            + "			map.setMapTypeId(google.maps.MapTypeId.TERRAIN);"
            + "			break;"
            + "		case 4:"
            + "			map.setMapTypeId(google.maps.MapTypeId.HYBRID);"
            + "			break;"
            + "		default:"
            + "	}"
            + "	mapRefresh();"
            + "}"

            // map.setMapOptions()
            + "function mySpinMapSetMapOptions(){"
            + "	map.setOptions(mapOptions);"
            + "	mapRefresh();"

            + "}"

            // map.setTrafficLayer
            + "function mySpinMapTraffic(enabled){"
            + "	if (enabled)"
            + "	{"
            + "		trafficLayer.setMap(map);"
            + "	}"
            + "	else"
            + "	{"
            + "		trafficLayer.setMap(null);"
            + "	}"
            + "	mapRefresh();"
            + "}"

            // map.moveCamera
            + "function mySpinMapMoveCameraZoomTo(zoom, accuracy){"
            + "    var oldZoom = map.getZoom();"
            + "    map.setZoom(zoom);"
            + "    if (oldZoom != zoom || accuracy != undefined)"
            + "    {"
            + "        mySpinAdjustAccuracyCircle();"
            + "    }"
            + "    mapRefresh();"
            + "}"

            + "function mySpinAdjustAccuracyCircle(){"
            + "    if (locationCircleMarker.getMap())"
            + "    {"
            + "        var mapBounds = map.getBounds();"
            + "        var circleBounds = locationCircle.getBounds();"
            + "        var zoom = map.getZoom();"
            + "        if (mapBounds != undefined && circleBounds != undefined)"
            + "        {"
            + "            var topRight = map.getProjection().fromLatLngToPoint(mapBounds.getNorthEast());"
            + "            var bottomLeft = map.getProjection().fromLatLngToPoint(mapBounds.getSouthWest());"
            + "            var pointTopRight = map.getProjection().fromLatLngToPoint(circleBounds.getNorthEast());"
            + "            var pointBottomRight = map.getProjection().fromLatLngToPoint(circleBounds.getSouthWest());"
            + "            var scale = Math.pow(2, zoom);"
            + "            var pixelX0 = (pointBottomRight.x - bottomLeft.x) * scale;"
            + "            var pixelX1 = (pointTopRight.x - bottomLeft.x) * scale;"
            + "            var diff = pixelX1 - pixelX0;"
            + "            var icon = locationCircleMarker.get('icon');"
            + "            icon.scale = diff / 2;"
            + "            locationCircleMarker.setIcon(icon);"
            + "        }"
            + "    }"
            + "}"

            + "function mySpinMapMoveCameraCenter(lat, lon){"
            + "	map.panTo(new google.maps.LatLng(lat, lon));"
            + "}"

            + "function mySpinMapMoveCameraCenterZoom(lat, lon, zoom){"
            + "	map.setCenter(new google.maps.LatLng(lat, lon));"
            + "	mySpinMapMoveCameraZoomTo(zoom);"
            + "}"

            + "function mySpinMapMoveCameraZoomBy(zoom){"
            + "	mySpinMapMoveCameraZoomTo(map.getZoom() + zoom);"
            + "}"

            + "function mySpinMapMoveCameraZoomIn(){"
            + "	mySpinMapMoveCameraZoomTo(map.getZoom() + 1);"
            + "}"

            + "function mySpinMapMoveCameraZoomOut(){"
            + "	mySpinMapMoveCameraZoomTo(map.getZoom() - 1);"
            + "}"

            // Map createOptions
            + "function mySpinMapOptionsInit(){"
            + "	var noPOIStyle ="
            + "	[" 
            // hiding point of interest labels
            + "	    {"
            + "	        featureType: 'poi',"
            + "	        elementType: 'labels',"
            + "	        stylers:"
            + "	        ["
            + "	         	{ visibility: 'off' }"
            + "	        ]"
            + "	    },"
            // hiding airport labels
            + "	    {"
            + "	    	featureType: 'transit.station.airport',"
            + "	    	elementType: 'labels',"
            + "	    	stylers:"
            + "	    	["
            + "	    		{ visibility: 'off' }"
            + "	    	]"
            + "        }"
            + "	];"

            
            + "	mapOptions ="
            + "	{"
            + "		disableDefaultUI: true,"
            + "		zoomControl: true,"
            + "		zoomControlOptions: {"
            + "		    style: google.maps.ZoomControlStyle.SMALL,"
            + "		    position: google.maps.ControlPosition.RIGHT_BOTTOM"
            + "	    },"
            + "		zoom: 8,"
            + "	    center: new google.maps.LatLng(0, 0),"
            + "	    styles: noPOIStyle"
            + "	};"
            + "}"

            + "function mySpinMapOptionsMapType(type){"
            + "	switch(type)"
            + "	{"
            + "		case 1:"
            + "			mapOptions.mapTypeId = google.maps.MapTypeId.ROADMAP;"
            + "			break;"
            + "		case 2:"
            + "			mapOptions.mapTypeId = google.maps.MapTypeId.SATELLITE;"
            + "			break;"
            + "		case 3:"
            + "			mapOptions.mapTypeId = google.maps.MapTypeId.TERRAIN;"
            + "			break;"
            + "		case 4:"
            + "			mapOptions.mapTypeId = google.maps.MapTypeId.HYBRID;"
            + "			break;"
            + "		default:"
            + "	}"
            + "}"

            + "function mySpinMapOptionsZoomControl(enabled){"
            + "	mapOptions.zoomControl = enabled;"
            + "}"

            + "function mySpinMapOptionsMinZoom(min){"
            + "	mapOptions.minZoom = min;"
            + "}"

            + "function mySpinMapOptionsMaxZoom(max){"
            + "	mapOptions.maxZoom = max;"
            + "}";

    /**
     * Circle script. mySpinCircleOptionsInit pushes an empty options object, and the setters fill
     * it by id. mySpinCircleInit(id) builds a Circle from that entry and pushes it, so circle ids
     * match option ids only if Init calls come in the same order as OptionsInit calls. A new
     * circle is not shown until mySpinMapAddCircle attaches it. Centre, radius and renew calls
     * detach the circle and attach it again, so they also bring back a circle that was removed.
     * mySpinCircleVisible and mySpinCircleRemove do not reattach. mySpinCircleRenew replaces
     * centre, colours, radius, stroke, visibility and z-index in one setOptions call.
     */
    protected static String mCircleSource = "var circleList;"
            + "var circleOptionsList;"

            // Circle initialization
            + "function mySpinCircleInit(id){"
            + "	var circle =  new google.maps.Circle(circleOptionsList[id]);    "
            + "	circleList.push(circle);"
            + "}"

            // circle setCircleCenter
            + "function mySpinCircleCenter(id, lat, lon){"
            + "	circleList[id].setCenter(new google.maps.LatLng(lat, lon));"
            + "	circleList[id].setMap(null);"
            + "	circleList[id].setMap(map);"
            + "	mapRefresh();"
            + "}"

            // circle setCircleRadius
            + "function mySpinCircleRadius(id, radius){"
            + "	circleList[id].setRadius(radius);"
            + "	circleList[id].setMap(null);"
            + "	circleList[id].setMap(map);"
            + "	mapRefresh();"
            + "}"

            // circle removeCircle
            + "function mySpinCircleRemove(id){"
            + "	circleList[id].setMap(null);"
            + "	mapRefresh();"
            + "}"

            // circle executeCircleUpdate
            + "function mySpinCircleRenew(id, lat, lon, fillAlpha, fillColor, radius, strokeAlpha, strokeColor, width, visible, zIndex){"
            + "		circleList[id].setOptions({"
            + "		center: new google.maps.LatLng(lat, lon),"
            + "		fillOpacity: fillAlpha,"
            + "		fillColor: fillColor,"
            + "		radius: radius,"
            + "		strokeOpacity: strokeAlpha,"
            + "		strokeColor: strokeColor,"
            + "		strokeWeight: width,"
            + "		visible: visible,"
            + "		zIndex: zIndex"
            + "	});"
            + "		circleList[id].setMap(null);"
            + "	circleList[id].setMap(map);"
            + "	mapRefresh();"
            + "}"

            // circle setCircleVisible
            + "function mySpinCircleVisible(id, visible){"
            + "	circleList[id].setVisible(visible);"
            + "	mapRefresh();"
            + "}"

            // circle createCircleOptions
            + "function mySpinCircleOptionsInit(){"
            + "    	circleOptionsList.push({});"
            + "}"

            + "function mySpinCircleOptionsCenter(id, lat, lon){"
            + "	circleOptionsList[id].center = new google.maps.LatLng(lat, lon);"
            + "}"

            + "function mySpinCircleOptionsFillColor(id, alpha, color){"
            + "	circleOptionsList[id].fillOpacity = alpha;"
            + "	circleOptionsList[id].fillColor = color;"
            + "}"

            + "function mySpinCircleOptionsRadius(id, radius){"
            + "	circleOptionsList[id].radius = radius;"
            + "}"

            + "function mySpinCircleOptionsStrokeColor(id, alpha, color){"
            + "	circleOptionsList[id].strokeOpacity = alpha;"
            + "	circleOptionsList[id].strokeColor = color;"
            + "}"

            + "function mySpinCircleOptionsStrokeWidth(id, width){"
            + "	circleOptionsList[id].strokeWeight = width;"
            + "}"

            + "function mySpinCircleOptionsVisible(id, visible){"
            + "	circleOptionsList[id].visible = visible;"
            + "}"

            + "function mySpinCircleOptionsZIndex(id, zIndex){"
            + "	circleOptionsList[id].zIndex = zIndex;"
            + "}";

    /**
     * Route script. mySpinAddRoute starts a fresh routeMarkers array and a new renderer whose
     * default markers are hidden, so it draws its own markers. The destination goes at index 0 and
     * stopover i at index i+1, so two stopovers fill indexes 0, 1 and 2. The origin gets no
     * marker. A string stopover is geocoded asynchronously and marked at its first result only on
     * OK status; other positions are drawn at once. A missing icon falls back to
     * defaultMarkerIcon. The driving route is shown only on OK status. mySpinRouteRemove skips
     * empty slots and tolerates a call made before any route exists.
     */
    protected static String mDirectionsSource = "var directionsService = new google.maps.DirectionsService();"
            + "var directionsDisplay;"
            + "var geocoder = new google.maps.Geocoder();"
            + "var routeMarkers;"

            + "function mySpinAddRoute(originLat, originLong, destLat, destLong, routeStopovers, customMarkerIcon) {"
            + "	routeMarkers = new Array();"
            + "    directionsDisplay = new google.maps.DirectionsRenderer("
            + "    {"
            + "    	suppressMarkers: true,"
            + "    });"
            + "    "
            + "    directionsDisplay.setMap(map);"
            + "    "
            + "    var start = new google.maps.LatLng(originLat, originLong);"
            + "    var dest = new google.maps.LatLng(destLat, destLong);"
            + "    "
            + "    addRouteMarker(dest, 0, customMarkerIcon, 'title');"
            + "    "
            + "    var stopovers = new Array();"
            + "    "
            + "    for(var i = 0; i < routeStopovers.length; i++){"
            + "    	stopovers[i] = new Object();"
            + "    	stopovers[i].location = routeStopovers[i];"
            + "    	stopovers[i].stopover = true;"
            + "    	addRouteMarker(routeStopovers[i], i+1, customMarkerIcon, 'title');"
            + "    }"
            + "    "
            + "    var request = {"
            + "        origin: start,"
            + "        destination: dest,"
            + "        waypoints: stopovers,"
            + "        travelMode: google.maps.TravelMode.DRIVING"
            + "    };"
            + "       "
            + "    directionsService.route(request, function(response, status) {"
            + "        if (status == google.maps.DirectionsStatus.OK) {"
            + "            directionsDisplay.setDirections(response);"
            + "        }"
            + "    });"
            + "}"

            + "function addRouteMarker(pos, id, icon, title) {"
            + "	if(!icon)"
            + "	{"
            + "		icon = defaultMarkerIcon;"
            + "	}"
            + "	"
            + "	if(typeof(pos) === 'string' || pos instanceof String)"
            + "	{"
            + "		geocoder.geocode( { 'address': pos}, function(results, status) {"
            + "		    if (status == google.maps.GeocoderStatus.OK) {"
            + "		 		drawMarker(results[0].geometry.location, id, icon, title);"
            + "	 		}"
            + "		});"
            + "	}"
            + "	else {"
            + "		drawMarker(pos, id, icon, title);"
            + "	}"
            + " }"

            + "function drawMarker(pos, id, icon, title){"
            + "	routeMarkers[id] = new google.maps.Marker({"
            + "		position: pos,"
            + "		map: map,"
            + "		icon: icon,"
            + "	 	title: title"
            + "		 });"
            + "}"

            + "function mySpinRouteRemove() {"
            + "	for(var i = 0; routeMarkers && i < routeMarkers.length; i++)"
            + "	{"
            + "		if(routeMarkers[i]) routeMarkers[i].setMap(null);"
            + "	}"
            + "	if(directionsDisplay) directionsDisplay.setMap(null);"
            + "}";
    
    /**
     * Place search script. mySpinPlacesInit builds the PlacesService from the global map, so it
     * must run after mySpinMapInit and before any search. mySpinSearchForPlace sends a text query
     * biased to the given centre and radius, and the callback handles the reply. On OK, each
     * result's formatted address, name, latitude and longitude is sent with one
     * mySpinAddSearchResult call, followed by one finished call carrying 'OK'. The six other
     * listed statuses each produce only a finished call carrying that status name. A status
     * outside this list produces no finished call, so the host is never told the search ended.
     */
    protected static String mPlacesSource = 
            "var service;"
            + "var infowindow;"

            + "function mySpinPlacesInit() {"
            + "    service = new google.maps.places.PlacesService(map);"
            + "}"

            + "function mySpinSearchForPlace(searchAddress, currentLat, currentLng, radius) {"
            + "    var currentLocation = new google.maps.LatLng(currentLat, currentLng);"
            + "    var request = {"
            + "        location : currentLocation,"
            + "        radius : radius,"
            + "        query : searchAddress"
            + "    };"
            + "    service.textSearch(request, mySpinSearchCallback);"

            + "}"

            + "function mySpinSearchCallback(results, status) {"
            + "    if (status == google.maps.places.PlacesServiceStatus.OK) {"
            + "        for (var i = 0; i < results.length; i++) {"
            + "            var place = results[i];"
            + "            window.MySpinJavaScriptHandler.mySpinAddSearchResult("
            + "place.formatted_address, place.name, place.geometry.location.lat(), place.geometry.location.lng());"
            + "        }"
            + "        window.MySpinJavaScriptHandler.mySpinOnSearchForPlacesFinished('OK');"
            + "    } else if (status == google.maps.places.PlacesServiceStatus.REQUEST_DENIED) {"
            + "        window.MySpinJavaScriptHandler.mySpinOnSearchForPlacesFinished('REQUEST_DENIED');"
            + "    } else if (status == google.maps.places.PlacesServiceStatus.ZERO_RESULTS) {"
            + "        window.MySpinJavaScriptHandler.mySpinOnSearchForPlacesFinished('ZERO_RESULTS');"
            + "    } else if (status == google.maps.places.PlacesServiceStatus.OVER_QUERY_LIMIT) {"
            + "        window.MySpinJavaScriptHandler.mySpinOnSearchForPlacesFinished('OVER_QUERY_LIMIT');"
            + "    } else if (status == google.maps.places.PlacesServiceStatus.UNKNOWN_ERROR) {"
            + "        window.MySpinJavaScriptHandler.mySpinOnSearchForPlacesFinished('UNKNOWN_ERROR');"
            + "    } else if (status == google.maps.places.PlacesServiceStatus.INVALID_REQUEST) {"
            + "        window.MySpinJavaScriptHandler.mySpinOnSearchForPlacesFinished('INVALID_REQUEST');"
            + "    } else if (status == google.maps.places.PlacesServiceStatus.ERROR) {"
            + "        window.MySpinJavaScriptHandler.mySpinOnSearchForPlacesFinished('ERROR');"
            + "    }" 
            + "}";
    /**
     * Current-location script; it drives the four symbols created in the page's initialize
     * function. mySpinOnLocationChanged moves all four to the new point. It turns the direction
     * arrow only when a rotation is passed, and sets the invisible circle's radius to the
     * accuracy. The first update, or the first after mySpinRemoveLocation, attaches all four
     * symbols, detected by locationMarker having no map. The zoom call keeps the current zoom;
     * passing accuracy forces the halo to be resized. Example: radius 0 then 30 resizes the halo;
     * 30 then 30 passes no accuracy and zoom is unchanged, so the halo keeps its size.
     */
    protected static String mLocationSource = "var locationMarker;"
            + "var locationCircle;"
            + "var oldAccuracy;"

            + "function mySpinOnLocationChanged(lat, lon, accuracy, rotation) {"
            + "	if (rotation != undefined) {"
            + "		var symbol = locationMarkerDirection.get('icon');"
            + "		symbol.rotation = rotation;"
            + "		locationMarkerDirection.set('icon', symbol);"
            + "	}"
            + "	locationMarkerDirection.setPosition(new google.maps.LatLng(lat, lon));"
            + "	locationMarker.setPosition(new google.maps.LatLng(lat, lon));"
            + "	locationCircle.setCenter(new google.maps.LatLng(lat, lon));"
            + "	locationCircleMarker.setPosition(new google.maps.LatLng(lat, lon));"
            + "	"
            + "	oldAccuracy = locationCircle.getRadius();"
            + "	locationCircle.setRadius(accuracy);"
            + "	"
            + "    if (!locationMarker.getMap()) "
            + "    {"
            + "        locationMarkerDirection.setMap(map);"
            + "        locationMarker.setMap(map);"
            + "        locationCircle.setMap(map);"
            + "        locationCircleMarker.setMap(map);"
            + "    }"
            + "    "
            + "    if(oldAccuracy != accuracy || oldAccuracy == 0.0)"
            + "    {"
            + "        mySpinMapMoveCameraZoomTo(map.getZoom(), accuracy);"
            + "    }"
            + "    else " 
            + "    {"
            + "       mySpinMapMoveCameraZoomTo(map.getZoom());"
            + "    }"
            + "}"

            + "function mySpinRemoveLocation(){"
            + "	locationMarkerDirection.setMap(null);"
            + "	locationMarker.setMap(null);"
            + "	locationCircle.setMap(null);"
            + "	locationCircleMarker.setMap(null);"
            + "	"
            + "	mapRefresh();"
            + "}";
    
    /**
     * Marker script. mySpinMarkerOptionsInit seeds each entry with empty title and snippet and
     * defaultMarkerIcon. mySpinMarkerInit builds the marker and an info window that stores title
     * and snippet as plain properties. Each listener finds its marker's id by scanning markerList
     * at event time, so ids are list positions. A click shows "title<br/>snippet" if both are
     * non-empty, else the non-empty one, and opens nothing if both are empty.
     * mySpinMarkerShowInfoWindow always joins both. Title and snippet setters affect only the next
     * opening. Icon and position changes also attach the marker. Remove zooms out and back in by
     * one, ending at the same zoom.
     */
    protected static String mMarkerSource = "var markerList;"
            + "var markerOptionsList;"
            + "var infoWindowList;"
        
            + "function mySpinMarkerInit(id) {"
            + "    var marker = new google.maps.Marker(markerOptionsList[id]);"            
            + "    var infowindow = new google.maps.InfoWindow({"
            + "        title : markerOptionsList[id].title,"
            + "        snippet : markerOptionsList[id].snippet"
            + "    });"
            + "    google.maps.event.addListener(marker, 'click', function() {"
            + "        for (var id = 0; id < markerList.length; id++) {"
            + "            if (markerList[id] == marker) {"
            + "                var pos = markerList[id].getPosition();"
            + "                window.MySpinJavaScriptHandler.mySpinMarkerOnMarkerClick(id, pos.lat(), pos.lng());"
            + "                if (infoWindowList[id].title != '' || infoWindowList[id].snippet != '') {"
            + "                    var content;"
            + "                    if (infoWindowList[id].title != '' && infoWindowList[id].snippet != '') {"
            + "                        content = infoWindowList[id].title + '<br/>' + infoWindowList[id].snippet;"
            + "                    } else {"
            + "                        if (infoWindowList[id].title != '') {"
            + "                            content = infoWindowList[id].title;"
            + "                        }"
            + "                        if (infoWindowList[id].snippet != '') {"
            + "                            content = infoWindowList[id].snippet;"
            + "                        }" 
            + "                    }"
            + "                    infoWindowList[id].setContent(content);"
            + "                    infoWindowList[id].open(map, marker);"
            + "                }"
            + "            }"
            + "        }"
            + "    });"
            + "    google.maps.event.addListener(marker, 'dragstart', function() {"
            + "        for (var id = 0; id < markerList.length; id++) {"
            + "            if (markerList[id] == marker) {"
            + "                var pos = markerList[id].getPosition();"
            + "                window.MySpinJavaScriptHandler.mySpinMarkerOnMarkerDragStart(id, pos.lat(), pos.lng());"
            + "            }"
            + "        }"
            + "    });"
            + "    google.maps.event.addListener(marker, 'dragend', function() {"
            + "        for (var id = 0; id < markerList.length; id++) {"
            + "            if (markerList[id] == marker) {"
            + "                var pos = markerList[id].getPosition();"
            + "                window.MySpinJavaScriptHandler.mySpinMarkerOnMarkerDragEnd(id, pos.lat(), pos.lng());"
            + "            }"
            + "        }"
            + "    });"
            + "    google.maps.event.addListener(marker, 'drag', function() {"
            + "        for (var id = 0; id < markerList.length; id++) {"
            + "            if (markerList[id] == marker) {"
            + "                var pos = markerList[id].getPosition();"
            + "                window.MySpinJavaScriptHandler.mySpinMarkerOnMarkerDrag(id, pos.lat(), pos.lng());"
            + "            }"
            + "        }"
            + "    });"
            + "    markerList.push(marker);"
            + "    infoWindowList.push(infowindow);"
            + "}"

            + "function mySpinMarkerDraggable(id, draggable) {"
            + "    markerList[id].setDraggable(draggable);"
            + "    markerList[id].setMap(null);"
            + "    markerList[id].setMap(map);"
            + "    mapRefresh();"
            + "}"

            + "function mySpinMarkerHideInfoWindow(id) {"
            + "    infoWindowList[id].close();"
            + "}"

            + "function mySpinMarkerIcon(id, icon) {" 
            + "    markerList[id].setIcon(icon);" 
            + "    markerList[id].setMap(map);" 
            + "    mapRefresh();"
            + "}"

            + "function mySpinMarkerPosition(id, lat, lon) {"
            + "    markerList[id].setPosition(new google.maps.LatLng(lat, lon));"
            + "    markerList[id].setMap(map);" 
            + "    mapRefresh();" 
            + "}"

            + "function mySpinMarkerRemove(id) {"
            + "    markerList[id].setMap(null);"
            + "    map.setZoom(map.getZoom() - 1);"
            + "    map.setZoom(map.getZoom() + 1);"
            + "}"
            
            + "function mySpinMarkerShowInfoWindow(id) {" 
            + "    var content = infoWindowList[id].title + '<br/>' + infoWindowList[id].snippet;" 
            + "    infoWindowList[id].setContent(content);" 
            + "    infoWindowList[id].open(map, markerList[id]);" 
            + "}"

            + "function mySpinMarkerTitle(id, title) {"
            + "    infoWindowList[id].title = title;"
            + "}"

            + "function mySpinMarkerSnippet(id, snippet) {"
            + "    infoWindowList[id].snippet = snippet;"
            + "}"

            + "function mySpinMarkerVisible(id, visible) {"
            + "    markerList[id].setVisible(visible);"
            + "    markerList[id].setMap(null);"
            + "    markerList[id].setMap(map);"
            + "}"
        
            + "function mySpinMarkerOptionsInit() {"
            + "    markerOptionsList.push({"
            + "        title : '',"            
            + "        snippet : '',"
            + "        icon: defaultMarkerIcon"
            + "    });"
            + "}"

            + "function mySpinMarkerOptionsAnchor(id, u, v) {"
            + "    markerOptionsList[id].anchorPoint = new google.maps.Point(u, v);"
            + "}"

            + "function mySpinMarkerOptionsDraggable(id, draggable) {"
            + "    markerOptionsList[id].draggable = draggable;"
            + "}"

            + "function mySpinMarkerOptionsIcon(id, icon) {"
            + "    markerOptionsList[id].icon = icon;"
            + "}"

            + "function mySpinMarkerOptionsPosition(id, lat, lon) {"
            + "    markerOptionsList[id].position = new google.maps.LatLng(lat, lon);"
            + "}"

            + "function mySpinMarkerOptionsTitle(id, title) {"
            + "    markerOptionsList[id].title = title;"
            + "}"

            + "function mySpinMarkerOptionsSnippet(id, snippet) {"
            + "    markerOptionsList[id].snippet = snippet;"
            + "}"

            + "function mySpinMarkerOptionsVisible(id, visible) {"
            + "    markerOptionsList[id].visible = visible;"
            + "}";
    
    /**
     * Polygon script. mySpinPolygonOptionsInit(id) pushes an empty object and then gives index id
     * an empty path, so id must equal the list length before the push; the first call must pass 0.
     * mySpinPolygonOptionsAdd appends vertices to that path before mySpinPolygonInit builds the
     * Polygon. After Init, mySpinPolygonPath reads the live path, appends one LatLng and sets it
     * back, and mySpinPolygonPathClear replaces it with an empty array. mySpinPolygonRenew keeps
     * the current paths while replacing fill, stroke, geodesic, visibility and z-index. Path and
     * renew calls detach and reattach the polygon, so they also put a removed polygon back on the
     * map.
     */
    protected static String mPolygonSource = "var polygonList;"
            + "var polygonOptionsList;"

            + "function mySpinPolygonInit(id){"
            + "	var polygon = new google.maps.Polygon(polygonOptionsList[id]);    "
            + "	polygonList.push(polygon);"
            + "}"

            // polygon clear path
            + "function mySpinPolygonPathClear(id){"
            + "	polygonList[id].setPath(new Array());"
            + "	"
            + "	polygonList[id].setMap(null);"
            + "	polygonList[id].setMap(map);"
            + "	mapRefresh();"
            + "}"

            // polygon add path point
            + "function mySpinPolygonPath(id, lat, lon){"
            + "	var path = polygonList[id].getPath();"
            + "	path.push(new google.maps.LatLng(lat, lon));"
            + "	polygonList[id].setPath(path);"
            + "	"
            + "	polygonList[id].setMap(null);"
            + "	polygonList[id].setMap(map);"
            + "	mapRefresh();"
            + "}"

            // polygon executePolygonUpdate
            + "function mySpinPolygonRenew(id, fillAlpha, fillColor, geodesic, strokeAlpha, strokeColor, width, visible, zIndex){"
            + "	"
            + "	var paths = polygonList[id].getPaths();"
            + "	polygonList[id].setOptions({"
            + "		paths: paths,"
            + "		fillOpacity: fillAlpha,"
            + "		fillColor: fillColor,"
            + "		geodesic: geodesic,"
            + "		strokeOpacity: strokeAlpha,"
            + "		strokeColor: strokeColor,"
            + "		strokeWeight: width,"
            + "		visible: visible,"
            + "		zIndex: zIndex"
            + "	});"
            + "	"
            + "	polygonList[id].setMap(null);"
            + "	polygonList[id].setMap(map);"
            + "	mapRefresh();"
            + "}"

            // polygon removePolygon
            + "function mySpinPolygonRemove(id){"
            + "	polygonList[id].setMap(null);"
            + "	mapRefresh();"
            + "}"

            // polygon setPolygonVisible
            + "function mySpinPolygonVisible(id, visible){"
            + "	polygonList[id].setVisible(visible);"
            + "	mapRefresh();"
            + "}"

            // polygon createPolygonOptions
            + "function mySpinPolygonOptionsInit(id){"
            + "	polygonOptionsList.push({});"
            + "	polygonOptionsList[id].path = new Array();"
            + "}"

            + "function mySpinPolygonOptionsAdd(id, lat, lon){"
            + "	polygonOptionsList[id].path.push(new google.maps.LatLng(lat, lon));"
            + "}"

            + "function mySpinPolygonOptionsFillColor(id, alpha, color){"
            + "	polygonOptionsList[id].fillOpacity = alpha;"
            + "	polygonOptionsList[id].fillColor = color;"
            + "}"

            + "function mySpinPolygonOptionsGeodesic(id, geodesic){"
            + "	polygonOptionsList[id].geodesic = geodesic;"
            + "}"

            + "function mySpinPolygonOptionsStrokeColor(id, alpha, color){"
            + "	polygonOptionsList[id].strokeOpacity = alpha;"
            + "	polygonOptionsList[id].strokeColor = color;"
            + "}"

            + "function mySpinPolygonOptionsStrokeWidth(id, width){"
            + "	polygonOptionsList[id].strokeWeight = width;"
            + "}"

            + "function mySpinPolygonOptionsVisible(id, visible){"
            + "	polygonOptionsList[id].visible = visible;"
            + "}"

            + "function mySpinPolygonOptionsZIndex(id, zIndex){"
            + "	polygonOptionsList[id].zIndex = zIndex;"
            + "}";
    
    /**
     * Polyline script; it uses the same id and options-before-Init order as polygons.
     * mySpinPolylineOptionsInit(id) also assumes id equals the list length before its push. A
     * polyline has a single stroke, so the colour setter and mySpinPolylineRenew take one opacity
     * and colour pair, mapped to strokeOpacity and strokeColor. Renew keeps the current path and
     * replaces the rest. Width becomes strokeWeight. Adding a point after Init reads the live
     * path, appends and sets it back. Path, clear and renew calls detach and reattach the line, so
     * they also show a removed line again. Visible and remove calls do not reattach.
     */
    protected static String mPolylineSource = "var polylineList;"
            + "var polylineOptionsList;"

            // polyline Initialization
            + "	function mySpinPolylineInit(id){"
            + "	var polyline = new google.maps.Polyline(polylineOptionsList[id]);    "
            + "	polylineList.push(polyline);"
            + "}"

            // polyline clear path
            + "function mySpinPolylinePathClear(id){"
            + "	polylineList[id].setPath(new Array());"
            + "	"
            + "	polylineList[id].setMap(null);"
            + "	polylineList[id].setMap(map);"
            + "	mapRefresh();"
            + "}"

            // polyline add path point
            + "function mySpinPolylinePath(id, lat, lon){"
            + "	var path = polylineList[id].getPath();"
            + "	path.push(new google.maps.LatLng(lat, lon));"
            + "	polylineList[id].setPath(path);"
            + "	"
            + "	polylineList[id].setMap(null);"
            + "	polylineList[id].setMap(map);"
            + "	mapRefresh();"
            + "}"

            // polyline executepolylineUpdate
            + "function mySpinPolylineRenew(id, alpha, color, geodesic, width, visible, zIndex){"
            + "	"
            + "	var path = polylineList[id].getPath();"
            + "	polylineList[id].setOptions({"
            + "		path: path,"
            + "		strokeOpacity: alpha,"
            + "		strokeColor: color,"
            + "		geodesic: geodesic,"
            + "		strokeWeight: width,"
            + "		visible: visible,"
            + "		zIndex: zIndex"
            + "	});"
            + "	"
            + "	polylineList[id].setMap(null);"
            + "	polylineList[id].setMap(map);"
            + "	mapRefresh();"
            + "}"

            // polyline removePolyline
            + "function mySpinPolylineRemove(id){"
            + "	polylineList[id].setMap(null);"
            + "	mapRefresh();"
            + "}"

            // polyline setPolylineVisible
            + "function mySpinPolylineVisible(id, visible){"
            + "	polylineList[id].setVisible(visible);"
            + "	mapRefresh();"
            + "}"

            // polyline createPolylineOptions
            + "function mySpinPolylineOptionsInit(id){"
            + "	polylineOptionsList.push({});"
            + "	polylineOptionsList[id].path = new Array();"
            + "	"
            + "}"

            + "function mySpinPolylineOptionsAdd(id, lat, lon){"
            + "	polylineOptionsList[id].path.push(new google.maps.LatLng(lat, lon));"
            + "}"

            + "function mySpinPolylineOptionsColor(id, alpha, color){"
            + "	polylineOptionsList[id].strokeOpacity = alpha;"
            + "	polylineOptionsList[id].strokeColor = color;"
            + "}"

            + "function mySpinPolylineOptionsGeodesic(id, geodesic){"
            + "	polylineOptionsList[id].geodesic = geodesic;"
            + "}"

            + "function mySpinPolylineOptionsVisible(id, visible){"
            + "	polylineOptionsList[id].visible = visible;"
            + "}"

            + "function mySpinPolylineOptionsWidth(id, width){"
            + "	polylineOptionsList[id].strokeWeight = width;"
            + "}"

            + "function mySpinPolylineOptionsZIndex(id, zIndex){"
            + "	polylineOptionsList[id].zIndex = zIndex;" 
            + "}";

    /**
     * Host page. The div and body are styled to fill the viewport, and the map is drawn into the
     * map-canvas div. The first inline script declares the location and default-icon globals
     * before the Maps API (with the geometry and places libraries) and the named scripts load.
     * initialize runs on window load and creates the traffic layer and empty lists, but no map, so
     * map setup must follow it. The location dot (z-index 1002) sits above the arrow (1001), which
     * sits above the halo (1000). locationCircle has zero opacity and stroke weight; it only
     * supplies bounds for sizing the halo. defaultMarkerIcon serves markers and route markers.
     */
    protected static String mIndexSource =
            "<!DOCTYPE html>"
                    + "<html><head>"
                    + "    <title>MySpinMap</title>"
                    + "    <meta name='viewport' content='initial-scale=1.0, user-scalable=no'>"
                    + "    <meta charset='utf-8'>"
                    + "    <style>"
                    + "        html, body, #map-canvas"
                    + "        {"
                    + "        margin: 0;"
                    + "        padding: 0;"
                    + "        width: 100%;"
                    + "        height: 100%;"
                    + "        }"
                    + "    </style>"
                    + "    <script>"
                    + "    	var locationMarker;"
                    + "		var locationMarkerDirection;"
                    + "		var locationCircle;"
                    + "		var locationCircleMarker;"
                    + "		var defaultMarkerIcon;"
                    + "    </script>"
                    + "    <script src='https://maps.googleapis.com/maps/api/js?v=3.&key=&sensor=false&libraries=geometry,places'></script>"
                    + "    <script src='myspinmap.js'></script>"
                    + "    <script src='myspincircle.js'></script>"
                    + "    <script src='myspinmarker.js'></script>"
                    + "    <script src='myspinpolygon.js'></script>"
                    + "    <script src='myspinpolyline.js'></script>"
                    + "    <script src='myspinlocation.js'></script>"
                    + "    <script src='myspinplaces.js'></script>"
                    + "    <script src='myspindirections.js'></script>"
                    + "    <script>"
                    + "function initialize()"
                    + "{"
                    + "    trafficLayer = new google.maps.TrafficLayer();"
                    + "	circleList = new Array();"
                    + "	circleOptionsList = new Array();"
                    + "	markerList = new Array();"
                    + "	markerOptionsList = new Array();"
                    + "	infoWindowList = new Array();"
                    + "	infoWindowOptionsList = new Array();"
                    + "	polygonList = new Array();"
                    + "	polygonOptionsList = new Array();"
                    + "	polylineList = new Array();"
                    + "	polylineOptionsList = new Array();"
                    + "	locationMarker = new google.maps.Marker("
                    + "	{"
                    + "		icon:"
                    + "		{"
                    + "			path : google.maps.SymbolPath.CIRCLE,"
                    + "        	scale: 7.5,"
                    + "        	strokeWeight: 1,"
                    + "        	fillColor: '#64c8eb',"
                    + "        	fillOpacity: 1,"
                    + "        	rotation: 0,"
                    + "		},"
                    + "		flat: true,"
                    + "		clickable: false,"
                    + "		zIndex: 1002"
                    + "     });"
                    + "     locationMarkerDirection = new google.maps.Marker({"
                    + "		icon:"
                    + "		{"
                    + "			path : google.maps.SymbolPath.FORWARD_OPEN_ARROW,"
                    + "			anchor: new google.maps.Point(0, 11),"
                    + "        	scale: 1,"
                    + "        	strokeWeight: 2,"
                    + "        	fillColor: 'black',"
                    + "        	fillOpacity: 1,"
                    + "        	rotation: 180,"
                    + "		},"
                    + "		flat: true,"
                    + "		clickable: false,"
                    + "		zIndex: 1001"
                    + "     });"
                    + "     locationCircleMarker = new google.maps.Marker("
                    + "     {"
                    + "		icon:"
                    + "		{"
                    + "			path : google.maps.SymbolPath.CIRCLE,"
                    + "        	scale: 7.5,"
                    + "        	strokeWeight: 1.0,"
                    + "        	strokeOpacity: 1.0,"
                    + "        	strokeColor: '#000000',"
                    + "        	fillColor: '#64c8eb',"
                    + "        	fillOpacity: 0.4,"
                    + "		},"
                    + "		flat: true,"
                    + "		clickable: false,"
                    + "		zIndex: 1000"
                    + "     });"
                    + "     locationCircle = new google.maps.Circle({"
                    + "      	strokeColor: '#000000',"
                    + "      	strokeOpacity: 0.0,"
                    + "      	strokeWeight: 0,"
                    + "      	fillColor: '#000000',"
                    + "      	fillOpacity: 0.0,"
                    + "      	radius: 0.0"
                    + "      });"
                    + "      defaultMarkerIcon = {"
                    + "      	path: 'M 15.13,0.51 C 22.83,0.51 29.07,6.93 29.07,14.87 29.07,22.81 15.13,43.03 15.13,43.03 15.13,43.03 1.20,22.81 1.20,14.87 1.20,6.93 7.44,0.51 15.13,0.51 Z M 15.13,21.19 C 18.52,21.19 21.26,18.37 21.26,14.87 21.26,11.37 18.52,8.55 15.13,8.55 11.75,8.55 9.00,11.37 9.00,14.87 9.00,18.37 11.75,21.19 15.13,21.19 Z',"
                    + "      	fillColor: '#64C8EB',"
                    + "		fillOpacity: 1.0,"
                    + "		scale: 0.7,"
                    + "		strokeColor: '#354852',"
                    + "		anchor: new google.maps.Point(18, 38),"
                    + "		strokeWeight: 1"
                    + "	  };"
                    + "}"
                    + "google.maps.event.addDomListener(window, 'load', initialize);"
                    + "    </script>"
                    + "</head>" + "<body>"
                    + "<div id='map-canvas'></div>" + "</body></html>";
}
