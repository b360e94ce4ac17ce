// Shared script of the bundled map pages. The page sets `place`; this draws the place and the
// user's position, which the map screen hands in through its `andromomap` bridge.
document.body.innerHTML =
    '<p><button id="place" onclick="openInfoWindow()"></button></p>' +
    '<div id="info" hidden><p id="about"></p>' +
    '<button id="navigate" onclick="andromomap.navigateToLocation(place.lat, place.lon)">Navigate</button> ' +
    '<button onclick="closeActiveInfoWindow()">Close</button></div>' +
    '<p><button onclick="andromomap.refreshCurrentLocation()">My location</button></p>' +
    '<p id="me" hidden></p>';
document.getElementById('place').textContent = place.name;
document.getElementById('about').textContent = place.name + ': ' + place.lat + ', ' + place.lon;

function openInfoWindow() {
    document.getElementById('navigate').hidden = !andromomap.isNavigationAppAvailable(place.lat, place.lon);
    document.getElementById('info').hidden = false;
}

function closeActiveInfoWindow() {
    document.getElementById('info').hidden = true;
}

function hideMyLocation() {
    document.getElementById('me').hidden = true;
}

// Shows the stored fix; with center set, the marker is brought into view.
function refreshCurrentLocationMarker(center) {
    if (!andromomap.isLocationAvailable()) {
        hideMyLocation();
        return;
    }
    var me = document.getElementById('me');
    me.textContent = 'You are at ' + andromomap.getLatitude().toFixed(5) + ', ' + andromomap.getLongitude().toFixed(5);
    me.hidden = false;
    if (center) {
        me.scrollIntoView();
    }
}

window.addEventListener('pagehide', function () {
    andromomap.stopLocationRequest();
});
